/*
 * Receives download progress values relayed from the library's own progress callback.
 */
package com.obsatec.android.proxy.youtubedl

interface DownloadProgressCallback {

    fun onProgressUpdate(progress: Float, etaInSeconds: Long, line: String?)
}
