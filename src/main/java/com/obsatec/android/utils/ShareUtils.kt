/*
 * Offers share and copy actions for files downloaded by torrents, shown as popup menus anchored to
 * a view. Menu clicks lead either to shareFile or to CopyTorrentsDialog. In shareTorrents, a file
 * is first picked through SelectFileInTorrentActivity, which returns a downloadPath and path pair.
 * shareFile works out a MIME type from the file extension and passes it to shareFileExt, which
 * opens the file in a viewer through a FileProvider Uri. copyFile lets the user choose a
 * destination document and then streams the file into it, while copyFolder copies a whole tree
 * into public Downloads.
 */
package com.obsatec.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.webkit.MimeTypeMap
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.core.view.get
import com.obsatec.android.R
import com.obsatec.android.activity.AppActivity
import com.obsatec.android.activity.SelectFileInTorrentActivity
import com.obsatec.android.dialogs.CopyTorrentsDialog
import com.calvotor.common_lib.utils.StorageUtils
import com.calvotor.common_lib.utils.extensions.stringOrNull
import com.calvotor.common_lib.utils.extensions.write
import java.io.BufferedOutputStream
import java.io.File
import kotlin.io.OnErrorAction
import kotlin.jvm.JvmStatic

object ShareUtils {

    @JvmStatic
    fun shareFileFormTorrent(context: Context?, anchor: View?, torrentId: String?, downloadPath: String?, path: String?) {
        // If any argument is null, the method returns without showing a menu.
        context?: return
        anchor?: return
        downloadPath?: return
        path?: return

        val popup = PopupMenu(context, anchor)
        popup.setOnMenuItemClickListener {item  ->
            when(item.itemId) {
                R.id.share_menu_share_file_item -> {
                    // The path is resolved relative to downloadPath, so "/dl" and "movie/a.mkv"
                    // give "/dl/movie/a.mkv".
                    val file = File(downloadPath, path)
                    shareFile(context, file.path)
                }
                R.id.share_menu_select_and_copy_file_to_download_item -> {
                    CopyTorrentsDialog.show(context, downloadPath, path)
                }
            }
            // Returning true marks every click as handled, including ids that the when block does
            // not match.
            true
        }
        popup.inflate(R.menu.share_menu)
        val visibleItems = setOf(
            R.id.share_menu_share_file_item,
            R.id.share_menu_select_and_copy_file_to_download_item,
        )
        // The menu resource can hold more items than this screen needs, and any item not in
        // visibleItems is hidden.
        for (index in 0 until popup.menu.size()) {
            val menuItem = popup.menu[index]
            menuItem.isVisible = visibleItems.contains(menuItem.itemId)
            // Copying to Downloads makes no sense when the file is already there
            if (menuItem.isVisible && menuItem.itemId == R.id.share_menu_select_and_copy_file_to_download_item) {
                menuItem.isVisible = !StorageUtils.isDownloads(downloadPath)
            }
        }
        popup.show()
    }
    @JvmStatic
    fun shareTorrents(context: Context?, anchor: View?, torrentIds: List<String>) {
        context?: return
        anchor?: return

        val popup = PopupMenu(context, anchor)
        popup.setOnMenuItemClickListener {item  ->
            when(item.itemId) {
                R.id.share_menu_share_file_item -> {
                    // Only the first torrent id reaches the picker, and an empty list passes null.
                    SelectFileInTorrentActivity.show(context, torrentIds.firstOrNull(), false) {result ->
                        if (result.resultCode != Activity.RESULT_OK) return@show
                        // The result must be OK and carry both extras, otherwise nothing is
                        // shared.
                        val p = result.data?.stringOrNull("downloadPath") ?: return@show
                        val n = result.data?.stringOrNull("path") ?: return@show
                        shareFile(context, File(p, n).path)
                    }
                }
                R.id.share_menu_copy_torrent_to_download_item -> {
                    CopyTorrentsDialog.show(context, torrentIds)
                }
                R.id.share_menu_select_and_copy_file_to_download_item -> {
                    SelectFileInTorrentActivity.show(context, torrentIds.firstOrNull(), false) {result ->
                        if (result.resultCode != Activity.RESULT_OK) return@show
                        val p = result.data?.stringOrNull("downloadPath") ?: return@show
                        val n = result.data?.stringOrNull("path") ?: return@show
                        CopyTorrentsDialog.show(context, p, n)
                    }
                }
            }
            true
        }
        popup.inflate(R.menu.share_menu)
        val visibleItems = setOf(
            R.id.share_menu_share_file_item,
            R.id.share_menu_copy_torrent_to_download_item,
            R.id.share_menu_select_and_copy_file_to_download_item,
        )
        for (index in 0 until popup.menu.size()) {
            val menuItem = popup.menu[index]
            menuItem.isVisible = visibleItems.contains(menuItem.itemId)
        }
        popup.show()
    }

    @JvmStatic
    fun shareFile(context: Context?, path: String?) {
        context?: return
        path?: return

        val mime = getMimeFile(path) ?: "*/*"
        shareFileExt(context, path, mime)
    }

    fun shareVideoFile(context: Context, path: String) = shareFileExt(context, path, "video/*")

    private fun shareFileExt(context: Context, path: String, mime: String) {
        // Any exception is discarded and the caller gets no signal. Examples are a file outside
        // the provider's configured roots or no app able to handle the intent.
        runCatching {
            val file = File(path)
            val uri = FileProvider.getUriForFile(context,context.packageName + ".provider", file)
            val intent = ShareCompat.IntentBuilder(context).setStream(uri).setType(mime).intent
            // The send intent from the builder is turned into a view request. setDataAndType puts
            // the Uri in the data field, and the flag lets the receiving app read it.
            intent.action = Intent.ACTION_VIEW
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, mime)
            context.startActivity(intent)
        }
    }

    fun copyFolder(context: Context, path: String) {
        runCatching {
            // Files already at the destination, and any other per-file error, are skipped because
            // the handler returns SKIP, so the copy goes on.
            val dst = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val src = File(path)
            src.copyRecursively(File(dst!!, src.name), overwrite = false) { _, _ ->
                OnErrorAction.SKIP
            }
        }
    }

    fun copyFile(context: Context, path: String) {
        runCatching {
            // Returns without doing anything unless the context is an AppActivity, because the
            // result-callback startActivityForResult used below belongs to that class.
            val activity = context as? AppActivity ?: return

            val mime = getMimeFile(path) ?: "*/*"
            val file = File(path)
            val fileUri: Uri = FileProvider.getUriForFile(context, activity.packageName + ".provider", file)

            val intentBuilder = ShareCompat.IntentBuilder(context)
            val intent = intentBuilder.setStream(fileUri).setType(mime).intent
            with(intent) {
                // The intent becomes a create-document request, and the source file name is
                // offered as the default title.
                action = Intent.ACTION_CREATE_DOCUMENT
                addCategory(Intent.CATEGORY_OPENABLE)
                putExtra(Intent.EXTRA_TITLE, file.name)
            }
            activity.startActivityForResult(intent) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // Nothing is written if the picker returns no destination Uri.
                    result.data?.data?.let { uri ->
                        copyFileToUri(context, path, uri)
                    }
                }
            }
        }
    }

    private fun getMimeFile(path: String): String? {
        // The trailing separator is removed before the extension is read. A path with no extension
        // gives an empty extension, which maps to no MIME type.
        val ext = MimeTypeMap.getFileExtensionFromUrl(path.removeSuffix(File.separator))
        return ext?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }
    }

    private fun copyFileToUri(context: Context, path: String, outUri: Uri) {
        val file = File(path)
        // Nothing is written to the target when the path is missing or is a directory.
        if (!file.exists() || !file.isFile) return
        // This code runs in the result callback, outside the runCatching in copyFile, so I/O
        // errors here are not caught by it. The nested use blocks close the buffer, the output
        // stream and the input stream even when writing fails.
        file.inputStream().use { inputStream ->
            context.contentResolver.openOutputStream(outUri)!!.use { outStream ->
                BufferedOutputStream(outStream).use { outputStream ->
                    outputStream.write(inputStream)
                }
            }
        }
    }
}
