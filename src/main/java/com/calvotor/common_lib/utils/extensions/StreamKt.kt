/*
 * Stream helpers for closing without errors and for copying an input stream into an output stream.
 */
@file:JvmName("StreamKt")

package com.calvotor.common_lib.utils.extensions

import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream

/**
 * Any exception from close is swallowed, and a null receiver does nothing.
 */
fun Closeable?.closeSafety() {
    try {
        this?.close()
    } catch (e: Throwable) {
    }
}

/**
 * Neither stream is closed here. Any read or write error returns false even after bytes were
 * written, and a null input returns false.
 */
fun OutputStream.write(stream: InputStream?): Boolean =
    try {
        if (stream != null) {
            var len: Int
            val buffer = ByteArray(64 * 1024)
            while (true) {
                len = stream.read(buffer)
                // read returns -1 at end of stream, which ends the copy.
                if (len <= 0) {
                    break
                }
                write(buffer, 0, len)
            }
            true
        } else {
            false
        }
    } catch (e: Throwable) {
        false
    }
