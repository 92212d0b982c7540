/*
 * Creates the directory and its parents if absent; false only when that throws.
 */
package com.calvotor.common_lib.utils.extensions

import java.io.File

fun File.createDirIfNeed(): Boolean {
    return try {
        if (!this.exists()) this.mkdirs()
        true
    } catch (e: Throwable) {
        false
    }
}
