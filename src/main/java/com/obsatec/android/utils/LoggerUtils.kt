/*
 * Writes each log entry as its own file under filesDir/log_path, named with a millisecond
 * timestamp prefix, and lets callers list logs, look one up by name or get a zip target. The log
 * overloads do nothing while IS_ENABLED is false, but releaseLog always writes. An in-memory write
 * counter, which resets when the process restarts, triggers a trim to the 500 reverse-sorted first
 * files after every tenth write.
 */
package com.obsatec.android.utils

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection

object LoggerUtils {
    private const val IS_ENABLED = false
    private var mWriteCount = 0
    private fun getTime(): Long {
        return System.currentTimeMillis()
    }

    @JvmStatic
    fun releaseLog(
        context: Context,
        fileName: String, log: String
    ) {
        writeFile(context, getTime().toString() + "_" + fileName, log)
    }

    @JvmStatic
    fun log(
        context: Context,
        fileName: String, log: String
    ) {
        if (!IS_ENABLED) return
        writeFile(context, getTime().toString() + "_" + fileName, log)
    }

    @JvmStatic
    fun log(
        context: Context, action: String,
        request: String, httpCode: Int, response: String
    ) {
        if (!IS_ENABLED) return
        writeFile(context, getTime().toString() + "_request_" + action, request)
        // A negative httpCode writes only the request. Any code other than 200 saves the code and
        // message instead of the raw body.
        if (httpCode >= 0) {
            writeFile(
                context,
                getTime().toString() + "_response_" + action,
                if (httpCode != HttpURLConnection.HTTP_OK) "httpCode: [$httpCode]\nresponseMessage: [$response]" else response
            )
        }
    }

    @JvmStatic
    fun getDirectory(context: Context): File {
        return File(context.filesDir, "log_path")
    }

    /**
     * A missing directory makes listFiles return null, which becomes an empty array.
     */
    private fun getFiles(context: Context): Array<File> {
        return try {
            getDirectory(context).listFiles() ?: emptyArray()
        } catch (ignored: Throwable) {
            emptyArray()
        }
    }

    @JvmStatic
    fun getZipFile(context: Context): File {
        val dir = File(context.filesDir, "share")
        // Only the share directory is created here; logs.zip itself is left for the caller to
        // write.
        if (!dir.exists()) dir.mkdirs()
        return File(dir, "logs.zip")
    }

    @JvmStatic
    fun getLogs(context: Context): List<File> {
        val files = getFiles(context)
        // The arguments are swapped, so this sorts in the reverse of Utils.compareString's order.
        files.sortWith { f1: File, f2: File -> Utils.compareString(f2.name, f1.name) }
        return files.asList()
    }

    @JvmStatic
    fun getLogFileBy(context: Context, name: String?): File? {
        for (file in getFiles(context)) {
            // This needs an exact name match, so a null name never finds a file.
            if (file.name == name) {
                return file
            }
        }
        return null
    }

    private fun writeFile(context: Context, name: String, log: String) {
        try {
            val directory = getDirectory(context)
            if (!directory.exists()) directory.mkdirs()
            val outputStream = FileOutputStream(File(directory, name))
            outputStream.write(log.toByteArray(Charsets.UTF_8))
            outputStream.close()
        } catch (ex: Throwable) {
            Utils.printStackTrace(ex)
        }
        // The counter also advances after a failed write, so trimming still runs on schedule.
        mWriteCount++
        if (mWriteCount % 10 == 0) {
            clearLogs(context)
        }
    }

    // Оставляем 500 самых новых логов, остальные удаляем
    private fun clearLogs(context: Context) {
        val files = getFiles(context)
        if (files.size > 500) {
            files.sortWith { f1: File, f2: File -> Utils.compareString(f2.name, f1.name) }
            // After the reverse sort, indices from 500 up are removed. For example, 507 files
            // loses indices 500 to 506. Delete errors are ignored.
            for (i in 500 until files.size) {
                try {
                    files[i].delete()
                } catch (ignored: Throwable) {
                }
            }
        }
    }
}
