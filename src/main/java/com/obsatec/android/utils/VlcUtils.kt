/*
 * Checks whether a torrent holds a video file and hands a chosen file to a waiting screen that
 * plays, shares or copies it. Entry points load the stored torrent and its meta info by id, build
 * a content file tree, and pick the first non-ignored video file in path order. That node goes to
 * waitForFile, which turns on sequential download and opens VlcWaitActivity with a callback for
 * when waiting finishes. Lookups that find nothing return without calling anything.
 * copyWholeTorrent skips the file choice and copies the whole download folder.
 */
package com.obsatec.android.utils

import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.obsatec.android.activity.VlcWaitActivity
import com.obsatec.android.core.BencodeFileItem
import com.obsatec.android.core.Torrent
import com.obsatec.android.core.TorrentHelper
import com.obsatec.android.core.filetree.TorrentContentFileTree
import com.obsatec.android.core.storage.TorrentStorage
import com.obsatec.android.core.utils.FileTreeDepthFirstSearch
import com.obsatec.android.core.utils.TorrentContentFileTreeUtils
import java.io.File
import java.util.Locale
import org.libtorrent4j.Priority

object VlcUtils {
    /**
     * Extensions are compared after lowercasing, so "Movie.MKV" counts as video; an entry written
     * here in upper case would never match.
     */
    private val videoExts = setOf(
            "avi",
            "mkv",
            "mp4",
            "xvid",
            "divx",
            "asf",
            "wmv"
            )

    @JvmStatic
    fun isVideo(fileName: String?): Boolean {
        return videoExts.contains(Utils.getFileExt(fileName).lowercase(Locale.getDefault()))
    }
    @JvmStatic
    fun isVideoFileExists(context: Context?, torrentId: String?): Boolean {
        if (context == null) return false

        var res = false

        // Any failure, such as an index beyond filePriorities, is swallowed and the result stays
        // false.
        try {
            val torrStorage = TorrentStorage(context.applicationContext)
            val torr = torrStorage.getTorrentByID(torrentId) ?: return false
            val mi = TorrentHelper.getTorrentMetaInfo(torrentId) ?: return false
            for (item in mi.fileList) {
                if (videoExts.contains(Utils.getFileExt(item.path).lowercase(Locale.getDefault()))
                        && torr.filePriorities[item.index] !== Priority.IGNORE) {
                    res = true
                    break
                }
            }
        } catch (ignored: Throwable) {
        }
        return res
    }

    /**
     * Runs consumer at most once. It receives the first file in path order that is not IGNORE, has
     * a video extension and has a node in the tree. If no file qualifies, consumer never runs.
     */
    private fun findVideoFileNode(context: Context?, torrentId: String?,
                                  consumer: (Torrent, TorrentContentFileTree) -> Unit) {
        if (context == null || Utils.isStringEmpty(torrentId)) return

        val storage = TorrentStorage(context.applicationContext)
        val torr = storage.getTorrentByID(torrentId) ?: return
        val fileList = TorrentHelper.getTorrentMetaInfo(torrentId)?.fileList ?: return
        val rootNode = TorrentContentFileTreeUtils.buildFileTree(fileList)
        val dfs = FileTreeDepthFirstSearch<TorrentContentFileTree>()
        val filePriorities = torr.filePriorities
        // The pick follows this path order rather than file index, so with "b/ep2.mkv" at index 0
        // and "a/ep1.mkv" at index 1, ep1 can be chosen first.
        val sortedFileList = fileList.sortedWith { e1: BencodeFileItem, e2: BencodeFileItem -> Utils.compareString(e1.path, e2.path) }
        for (item in sortedFileList) {
            // A failure for one file, such as an index beyond filePriorities, skips only that
            // file.
            try {
                if (filePriorities[item.index] != Priority.IGNORE &&
                        videoExts.contains(Utils.getFileExt(item.path).lowercase(Locale.getDefault()))) {
                    // A missing node throws here and the search moves on to the next file
                    val fileNode = dfs.find(rootNode, item.index)!!
                    consumer(torr, fileNode)
                    return
                }
            } catch (ignored: Throwable) {
            }
        }
    }

    @JvmStatic
    fun playTorrent(context: Context?, torrentId: String?) {
        // playFile passes no completion callback, so the wait screen gets null for both callbacks.
        findVideoFileNode(context, torrentId) { torr: Torrent, fileNode: TorrentContentFileTree ->
            playFile(context, torr, fileNode)
        }
    }

    @JvmStatic
    fun shareVideoTorrent(context: Context?, torrentId: String?) {
        if (context == null) return

        // The share runs only from the wait screen's completion callback, and only if the chosen
        // file is a video.
        findVideoFileNode(context, torrentId) { torrent, fileNode ->
            waitForFile(context, torrent, fileNode, {
                // The full path is the torrent's download folder joined with the node's path
                // inside the torrent.
                val path = torrent.downloadPath + File.separator + fileNode.path
                ShareUtils.shareVideoFile(context, path)
            }, null)
        }
    }

    @JvmStatic
    fun shareFileTorrent(context: Context?, torrentId: String?) {
        if (context == null) return

        findVideoFileNode(context, torrentId) { torrent, fileNode ->
            waitForFile(context, torrent, fileNode, {
                val path = torrent.downloadPath + File.separator + fileNode.path
                ShareUtils.shareFile(context, path)
            }, null)
        }
    }

    /**
     * Finding fileNode with path == path
     */
    @JvmStatic
    fun shareFileTorrent(context: Context?, torrentId: String?, path: String?) {
        if (context == null
                || Utils.isStringEmpty(torrentId)
                || Utils.isStringEmpty(path)) return

        val storage = TorrentStorage(context.applicationContext)
        val torr = storage.getTorrentByID(torrentId) ?: return
        val fileList = TorrentHelper.getTorrentMetaInfo(torrentId)?.fileList ?: return
        val rootNode = TorrentContentFileTreeUtils.buildFileTree(fileList)
        val dfs = FileTreeDepthFirstSearch<TorrentContentFileTree>()
        val sortedFileList = fileList.sortedWith { e1: BencodeFileItem, e2: BencodeFileItem -> Utils.compareString(e1.path, e2.path) }
        // File(path).path drops repeated and trailing separators, so "a//b.mkv/" matches an item
        // whose path is "a/b.mkv".
        val fileItem = sortedFileList.firstOrNull { item: BencodeFileItem -> item.path == File(path).path } ?: return
        val fileNode = dfs.find(rootNode, fileItem.index) ?: return

        // waitForFile returns false for non-video names, so sharing a path that is not a video
        // does nothing.
        waitForFile(context, torr, fileNode, {
            val path1 = torr.downloadPath + File.separator + fileNode.path
            ShareUtils.shareFile(context, path1)
        }, null)
    }

    /**
     * Returns true only when every argument is non-null and the file name has a video extension;
     * then the wait screen was opened. Otherwise nothing is shown and neither callback is used.
     */
    fun waitForFile(context: Context?, torrent: Torrent?, node: TorrentContentFileTree?,
                    waitingCompleted: VlcWaitActivity.WaitingCompleted?, result: ActivityResultCallback<ActivityResult>?): Boolean {
        if (context == null || torrent == null || node == null) return false

        val path = torrent.downloadPath + File.separator + node.path
        val fileName = File(path).name
        if (videoExts.contains(Utils.getFileExt(fileName).lowercase(Locale.getDefault()))) {
            // Sequential download is only switched on, never off, so it stays on after the wait.
            if (!torrent.isSequentialDownload) {
                TorrentHelper.setSequentialDownload(context, torrent.id, true)
            }
            VlcWaitActivity.show(context, torrent, node, waitingCompleted, result)
            return true
        }
        return false
    }

    @JvmOverloads
    @JvmStatic
    fun playFile(context: Context?, torrent: Torrent?, node: TorrentContentFileTree?,
                 waitingCompleted: VlcWaitActivity.WaitingCompleted? = null): Boolean {
        // The ActivityResult callback is always null here.
        return waitForFile(context, torrent, node, waitingCompleted, null)
    }

    fun copyFileTorrent(context: Context, torrentId: String) {

        findVideoFileNode(context, torrentId) { torrent, fileNode ->
            waitForFile(context, torrent, fileNode, {
                val path = torrent.downloadPath + File.separator + fileNode.path
                ShareUtils.copyFile(context, path)
            }, null)
        }
    }

    /**
     * Copies the folder at once, without picking a file or checking whether the download has
     * finished.
     */
    fun copyWholeTorrent(context: Context, torrentId: String) {
        val storage = TorrentStorage(context.applicationContext)
        val torr = storage.getTorrentByID(torrentId) ?: return
        val downloadPath = torr.downloadPath
        ShareUtils.copyFolder(context, downloadPath)
    }
}
