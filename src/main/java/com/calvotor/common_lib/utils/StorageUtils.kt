/*
 * Works out where downloads and torrents are saved, and gives readable names to storage volumes.
 * Every branch of getDefaultDownloadPath picks the public Downloads directory, and
 * getDefaultDownloadPathStr creates that directory when it is missing. getTorrentDownloadPath
 * reads the saved preference and uses the cached default when the preference is empty or unusable.
 * The volume helpers do their lookups on the IO dispatcher inside the context's scope and hand
 * results to callbacks.
 */
package com.calvotor.common_lib.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION
import android.os.Environment.DIRECTORY_DOWNLOADS
import android.os.Environment.getExternalStoragePublicDirectory
import android.os.storage.StorageManager
import androidx.core.content.ContextCompat
import com.obsatec.android.R
import com.obsatec.android.file.UriUtils
import com.obsatec.android.settings.SettingsManager
import com.obsatec.android.utils.AppSettings
import com.calvotor.common_lib.utils.extensions.scope
import com.calvotor.common_lib.utils.extensions.isNotEmpty
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object StorageUtils {

    /**
     * Filled on the first getTorrentDownloadPath call and never refreshed, so a failed mkdirs
     * leaves "" cached for the rest of the process.
     */
    private var defaultDownloadPath: String? = null


    @JvmStatic
    fun isExternalStorageSupport(): Boolean {
        // Reports no support only for a sandbox build on Android 14 (UPSIDE_DOWN_CAKE) or newer.
        return !AppSettings.isSandbox() || VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE
    }

    @JvmStatic
    fun getExtension(uri: String?): String? {
        if (uri == null) {
            return null
        }
        // Keeps the text from the last dot, including the dot: "a/b.tar.gz" gives ".gz", and no
        // dot gives "". A dot in a directory name also counts, so "d.x/f" gives ".x/f".
        return uri.lastIndexOf(".").let {
            if (it >= 0) {
                uri.substring(it)
            } else ""
        }
    }

    @JvmStatic
    fun getDefaultDownloadPathStr(context: Context?): String {
        val path = getDefaultDownloadPath(context)
        // If the path exists as a plain file, mkdirs fails and the result is "".
        return if (path.exists() && path.isDirectory) {
            path.absolutePath
        } else  {
            if(path.mkdirs()) path.absolutePath else ""
        }
    }

    @JvmStatic
    fun isDownloads(path: String?): Boolean {
        if (path == null) {
            return false
        }
        // The prefix test ignores case, so a sibling such as ".../Downloads2" also counts as
        // Downloads.
        return path.startsWith(getExternalStoragePublicDirectory(DIRECTORY_DOWNLOADS).path, true)
    }

    @JvmStatic
    fun getDefaultDownloadPath(context: Context?): File {
        // All four branches return the same directory; if it is null, the elvis falls back to the
        // lookup with an empty name.
        val path = when {
            AppSettings.isTV() -> getExternalStoragePublicDirectory(DIRECTORY_DOWNLOADS)
            !isExternalStorageSupport() -> getExternalStoragePublicDirectory(DIRECTORY_DOWNLOADS)
            AppSettings.isSandbox() -> {
                getExternalStoragePublicDirectory(DIRECTORY_DOWNLOADS)
            }
            else -> getExternalStoragePublicDirectory(DIRECTORY_DOWNLOADS)
        } ?: getExternalStoragePublicDirectory("")
        return path
    }

    @JvmStatic
    fun getTorrentDownloadPath(context: Context): String? {
        if (defaultDownloadPath == null) {
            defaultDownloadPath = getDefaultDownloadPathStr(context)
        }
        var path: String? = SettingsManager.getPreferences(context)
            .getString(context.getString(R.string.pref_key_save_torrents_in), defaultDownloadPath)
        // Use the default path if the setting is empty, or points at public Downloads without external storage support
        if (path.isNotEmpty()) {
            // This is an exact string comparison against the absolute path, so a trailing slash or
            // different case does not match.
            if (!isExternalStorageSupport() && path == getExternalStoragePublicDirectory(DIRECTORY_DOWNLOADS).absolutePath) {
                path = defaultDownloadPath
            }

        } else path = defaultDownloadPath


        return path
    }

    data class Volume(val uri: Uri, val name: String)

    fun getVolumesAsync(
        context: Context?,
        isWriteMode: Boolean = true,
        result: (List<Volume>) -> Unit
    ) {
        /**
         * With a null context or scope, the callback runs at once, on the caller's thread, with an
         * empty list.
         */
        context?.scope?.launch {
            val res = withContext(Dispatchers.IO) {
                val storageVolumes = ContextCompat.getSystemService(context, StorageManager::class.java)?.storageVolumes
                // Each path's name comes from a StorageVolume whose directory string it contains,
                // which is checked only on API 30+. Otherwise the index decides: 0 is labelled
                // internal and later entries external.
                UriUtils.getExtSdCardPaths(context, isWriteMode)
                    .mapIndexed { i, uri ->
                        val name = storageVolumes?.find { v ->
                            VERSION.SDK_INT >= Build.VERSION_CODES.R && uri.toString().contains(v.directory.toString())
                        }?.getDescription(context)
                            ?: context.getString(if (i == 0) R.string.drive_internal_title else R.string.drive_external_storage2)
                        Volume(uri, name)
                    }
            }
            // The callback runs in the launched coroutine after the IO work ends, not on the IO
            // dispatcher.
            result(res)
        } ?: result(emptyList())
    }

    /**
     * Uses the same matching and index fallback as getVolumesAsync, for a single uri; a null
     * context gives "".
     */
    fun getUriName(context: Context?, uri: Uri, i: Int): String {
        if (context == null) {
            return ""
        }
        val storageVolumes = ContextCompat.getSystemService(context, StorageManager::class.java)?.storageVolumes
        return storageVolumes?.find { v ->
            VERSION.SDK_INT >= Build.VERSION_CODES.R && uri.toString().contains(v.directory.toString())
        }?.getDescription(context)
            ?: context.getString(if (i == 0) R.string.drive_internal_title else R.string.drive_external_storage2)
    }

    fun getUriNameAsync(
        context: Context?,
        uri: Uri,
        i: Int,
        result: (String) -> Unit
    ) {
        // Without a scope, the index-based label is returned at once, or "" when the context is
        // null.
        context?.scope?.launch {
            val res = withContext(Dispatchers.IO) { getUriName(context, uri, i) }
            result(res)
        } ?: result(context?.getString(if (i == 0) R.string.drive_internal_title else R.string.drive_external_storage2) ?: "")
    }
}
