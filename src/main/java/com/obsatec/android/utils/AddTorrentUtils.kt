/*
 * Turns a torrent URI into a local .torrent file and parses it into TorrentMetaInfo, reporting the
 * outcome through the onSuccess or onError callbacks. torrentDecode launches a coroutine in the
 * context's scope. An http or https URI is downloaded into a temp file, and a content or file URI
 * is copied into one. A magnet URI skips parsing entirely. Downloading, copying and parsing all
 * run on Dispatchers.IO. If context.scope is null, nothing is launched and neither callback fires.
 */
package com.obsatec.android.utils

import android.content.Context
import android.net.Uri
import com.obsatec.android.core.TorrentMetaInfo
import com.obsatec.android.core.utils.FileIOUtils
import com.calvotor.common_lib.utils.extensions.scope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils

object AddTorrentUtils {
    /**
     * Разбор торрент файла
     */
    fun torrentDecode(
        context: Context?,
        uri: Uri,
        onSuccess: (torrent: TorrentMetaInfo?, isMagnet: Boolean, path: String?) -> Unit,
        onError: (error: String) -> Unit,
    ) {
        // A null context reports an empty error string and returns before any coroutine is
        // launched.
        context ?: run {
            onError("")
            return
        }

        // Запускаем в области видимости контекста
        context.scope?.launch {
            // Path stays null for any scheme not listed below, so such URIs fall through to
            // onSuccess with a null torrent, isMagnet false and a null path.
            var path: String? = null
            when (uri.scheme) {
                "http", "https" -> {
                    var httpTmp: File? = null
                    withContext(Dispatchers.IO) {
                        // If the fetch returns null, httpTmp stays null and the check below
                        // reports the error.
                        Utils.fetchHttpUrl(context.applicationContext, uri.toString())?.let { bytes ->
                            httpTmp = FileIOUtils.makeTempFile(context.applicationContext, ".torrent").apply {
                                FileUtils.writeByteArrayToFile(this, bytes)
                            }
                        }
                    }

                    // return@launch ends the coroutine right after onError, so the parsing step
                    // never runs.
                    path = httpTmp?.takeIf { file -> file.exists() }
                        ?.absolutePath
                        ?: return@launch onError("Unknown path to the torrent file")
                }

                // a file too is copied: the list keeps its own copy of an added torrent's source
                "content", "file" -> {
                    // If the copy leaves no file behind, the exists check turns this into an
                    // onError call.
                    path = FileIOUtils.makeTempFile(context.applicationContext, ".torrent")
                        .apply {
                            FileIOUtils.copyContentURIToFile(context.applicationContext, uri, this)
                        }
                        .takeIf { file -> file.exists() }
                        ?.absolutePath
                        ?: return@launch onError("Unknown path to the torrent file")
                }

                "magnet" -> {
                    // Magnet links need no file, so the callback gets a null torrent, true and a
                    // null path.
                    return@launch onSuccess(null, true, path)
                }
            }

            var torrent: TorrentMetaInfo? = null
            withContext(Dispatchers.IO) {
                // runCatching swallows parse failures, so a corrupt file still reaches onSuccess,
                // with a null torrent but the temp path.
                runCatching {
                    if (path != null) {
                        torrent = TorrentMetaInfo(path)
                    }
                }
            }

            // By this point isMagnet is always false, because the magnet branch has already
            // returned.
            onSuccess(torrent, uri.scheme == "magnet", path)
        }
    }
}
