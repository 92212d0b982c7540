/*
 * Opens file and content streams, turning any failure into a null result instead of an exception.
 * The caller must close any stream it receives.
 */
package com.calvotor.common_lib.utils.extensions

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream

object Stream {
    /**
     * Returns null when the resolver throws, for example for an unknown URI or a missing
     * permission. openInputStream may also return null by itself.
     */
    fun inputStream(context: Context, uri: Uri): InputStream? =
        try {
            context.contentResolver.openInputStream(uri)
        } catch (e: Throwable) {
            null
        }

    fun fileInputStream(file: String): FileInputStream? =
        try {
            FileInputStream(file)
        } catch (e: Throwable) {
            null
        }

    fun fileInputStream(file: File): FileInputStream? =
        try {
            FileInputStream(file)
        } catch (e: Throwable) {
            null
        }

    /**
     * The FileOutputStream constructor creates the file or truncates an existing one. A missing
     * parent directory or denied access gives null.
     */
    fun fileOutputStream(file: String): FileOutputStream? =
        try {
            FileOutputStream(file)
        } catch (e: Throwable) {
            null
        }

    fun fileOutputStream(file: File): FileOutputStream? =
        try {
            FileOutputStream(file)
        } catch (e: Throwable) {
            null
        }
}
