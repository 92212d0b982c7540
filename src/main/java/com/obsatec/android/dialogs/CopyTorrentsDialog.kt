/*
 * Shows a non-cancelable progress dialog while copying files into the public Downloads directory,
 * either the fully downloaded files of chosen torrents or one file from a download folder. A show
 * overload creates the dialog and builds a DeferredRunnable whose run calls the matching run
 * overload. That overload collects FileInfo entries into a CopyContext, then on an IO coroutine
 * sums their sizes, checks free space and copies each file. Byte progress returns to the dialog as
 * throttled CopyEvent posts while it is resumed. The shared isBreak flag, reset on each show and
 * set by Cancel, stops copying, and dismiss closes the dialog and toasts the result.
 */
package com.obsatec.android.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.obsatec.android.R
import com.obsatec.android.core.TorrentEngine
import com.obsatec.android.core.TorrentHelper
import com.obsatec.android.core.filetree.TorrentContentFileTree
import com.obsatec.android.core.storage.TorrentStorage
import com.obsatec.android.core.utils.FileIOUtils
import com.obsatec.android.core.utils.FileTreeDepthFirstSearch
import com.obsatec.android.core.utils.TorrentContentFileTreeUtils
import com.obsatec.android.file.StorageOptions
import com.obsatec.android.utils.DeferredRunnable
import com.obsatec.android.utils.Event
import com.calvotor.common_lib.utils.extensions.scope
import com.calvotor.common_lib.utils.extensions.showToast
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CopyTorrentsDialog : DialogFragment() {

    /**
     * Per-run state: the file list, total bytes, bytes copied so far, and the outcome, which
     * starts as OK and is overwritten by whichever failure is recorded last.
     */
    private class CopyContext {
        var progress = 0L
        var size = 0L
        val files = mutableListOf<FileInfo>()
        var result: CopyResult = CopyResult.OK

        companion object {
            /**
             * Lives in the companion, so the throttle is shared by every CopyContext; starting at
             * 0 lets the first update through.
             */
            private var lastEvent = 0L
        }

        // Posts progress to the dialog, throttled to one event per TIME_EVENT ms
        fun event() {
            // With the last post at 1000 ms, a call at 1150 ms is dropped and one at 1200 ms
            // posts; a dropped update is not resent later.
            if (System.currentTimeMillis() - lastEvent < TIME_EVENT) {
                return
            }
            lastEvent = System.currentTimeMillis()
            Event.post(CopyEvent(progress, size))
        }
    }

    /**
     * path is relative to the download root and is reused as the destination path under Downloads;
     * size is read once when the entry is created.
     */
    private class FileInfo(val path: String, val file: File, val size: Long) {
        companion object {
            /**
             * Yields null for a path containing a ".." segment, for a missing path and for a
             * directory.
             */
            fun create(root: String, path: String): FileInfo? {
                if (hasParentSegment(path)) {
                    return null
                }
                val file = File(root, path)
                if (file.isFile && file.exists()) {
                    return FileInfo(path, file, file.length())
                }
                return null
            }

            /**
             * "a/../b" splits into "a", "..", "b" and matches, while "a..b" stays one segment and
             * does not.
             */
            private fun hasParentSegment(path: String): Boolean =
                    path.split('/', '\\', File.separatorChar).any { it == ".." }
        }
    }

    /**
     * Carries bytes copied and total bytes for the progress text and bar.
     */
    class CopyEvent(val progress: Long, val size: Long) : Event()

    enum class CopyResult {
        OK,
        CANCELED,
        NOT_FOUND,
        NOT_ENOUGH_SPACE
    }

    /**
     * The subscriber is registered only while resumed, so events posted while paused never reach
     * this dialog.
     */
    override fun onResume() {
        super.onResume()
        Event.register(this)
    }

    override fun onPause() {
        super.onPause()
        Event.unregister(this)
    }

    private var textView: TextView? = null
    private var progressBar: ProgressBar? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment is not attached to an activity.
        val context = activity!!

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_copy_torrents, null)
        textView = view.findViewById(R.id.text_view)
        progressBar = view.findViewById(R.id.progress_bar)

        // Cancel only raises the shared flag; the copy loop notices it at its next check and the
        // run ends as CANCELED.
        val dialog = AlertDialog.Builder(context)
                .setNegativeButton(R.string.cancel) { _, _ -> isBreak.set(true) }
                .setView(view)
                .create()

        return dialog

    }


    /**
     * MAIN delivery keeps the view updates below on the UI thread even though events are posted
     * from the IO coroutine.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CopyEvent) {
        val context = activity ?: return
        val progress = StorageOptions.calculateSize(context, event.progress.toDouble())
        val size = StorageOptions.calculateSize(context, event.size.toDouble())
        textView?.text = "$progress / $size"
        // 50,000 of 200,000 bytes gives 25 percent.
        progressBar?.progress = (event.progress * 100.0 / event.size).toInt()

    }

    companion object {

        /**
         * Static, so a flag raised by one dialog affects any copy running at that moment until the
         * next create resets it.
         */
        private val isBreak = AtomicBoolean(false)
        private fun create(context: Context): CopyTorrentsDialog? {
            isBreak.set(false)
            val activity = context as? FragmentActivity
                    ?: return null
            val dialog = CopyTorrentsDialog()
            // Back and outside taps cannot close the dialog; only the Cancel button and dismiss
            // do.
            dialog.isCancelable = false
            dialog.show(activity.supportFragmentManager, TAG)
            return dialog
        }

        private const val TAG = "CopyTorrentsDialogTag"
        private const val TIME_EVENT = 200

        private fun find(context: Context): CopyTorrentsDialog? {
            val activity = context as? FragmentActivity
                    ?: return null
            return activity.supportFragmentManager
                    .findFragmentByTag(TAG) as? CopyTorrentsDialog
        }

        /**
         * Returns null, and copies nothing, when the context is null or not a FragmentActivity.
         */
        fun show(context: Context?, torrentIds: List<String>): CopyTorrentsDialog? {
            context ?: return null
            val dialog = create(context)
                    ?: return null
            object : DeferredRunnable(0L) {
                override fun run() {
                    run(context, torrentIds)
                }
            }

            return dialog
        }

        fun show(context: Context?, downloadPath: String, filePath: String): CopyTorrentsDialog? {
            context ?: return null
            val dialog = create(context)
                    ?: return null

            object : DeferredRunnable(0L) {
                override fun run() {
                    run(context, downloadPath, filePath)
                }
            }

            return dialog
        }

        private fun run(context: Context, torrentIds: List<String>) {
            val copyContext = CopyContext()
            for (torrentId in torrentIds) {
                prepareTorrent(context, copyContext, torrentId)
            }
            // No complete files were found; the coroutine still runs so dismiss reports NOT_FOUND,
            // unless free space minus the reserve is negative and the result becomes
            // NOT_ENOUGH_SPACE.
            if (copyContext.files.isEmpty()) {
                copyContext.result = CopyResult.NOT_FOUND
            }
            context.scope?.launch(Dispatchers.IO) {
                copyContext.files.forEach { fileInfo -> copyContext.size += fileInfo.size }
                // With 1,000,000 bytes free, the 200,000 reserve leaves 800,000, so a 900,000-byte
                // total is refused before any file is copied.
                if (getFreeSpace() < copyContext.size) {
                    copyContext.result = CopyResult.NOT_ENOUGH_SPACE
                } else {
                    // The loop goes on after a failure, but once isBreak is set each remaining
                    // copyFile returns false at once, and a later success never resets CANCELED.
                    copyContext.files.forEach { fileInfo ->
                        if (!copyFile(copyContext, fileInfo)) {
                            copyContext.result = CopyResult.CANCELED
                        }
                    }
                }
                dismiss(context, copyContext)
            }
        }

        // Free space in the public Downloads directory, keeping a small reserve
        private fun getFreeSpace() = FileIOUtils.getFreeSpace(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path
        ) - 200000

        /**
         * Single-file variant, with no check that the file is fully downloaded.
         */
        private fun run(context: Context, downloadPath: String, filePath: String) {
            val copyContext = CopyContext()
            val file = FileInfo.create(downloadPath, filePath)
            if (file == null) {
                copyContext.result = CopyResult.NOT_FOUND
            } else {
                copyContext.files.add(file)
            }
            context.scope?.launch(Dispatchers.IO) {
                copyContext.files.forEach { fileInfo -> copyContext.size += fileInfo.size }
                if (getFreeSpace() < copyContext.size) {
                    copyContext.result = CopyResult.NOT_ENOUGH_SPACE
                } else {
                    copyContext.files.forEach { fileInfo ->
                        if (!copyFile(copyContext, fileInfo)) {
                            copyContext.result = CopyResult.CANCELED
                        }
                    }
                }
                dismiss(context, copyContext)
            }
        }

        /**
         * Called from the IO coroutine, so the UI work is posted to the main looper. runCatching
         * keeps a failed lookup or dismissal from stopping the toast.
         */
        private fun dismiss(context: Context, copyContext: CopyContext) {
            Handler(Looper.getMainLooper()).post {
                runCatching {
                    val dialog = find(context)
                    dialog?.dismiss()
                }
                val msg = when (copyContext.result) {
                    CopyResult.OK -> R.string.copy_torrents_dialog_completed
                    CopyResult.CANCELED -> R.string.copy_torrents_dialog_canceled
                    CopyResult.NOT_FOUND -> R.string.copy_torrents_dialog_not_found
                    CopyResult.NOT_ENOUGH_SPACE -> R.string.copy_torrents_dialog_not_enough_space
                }

                context.showToast(msg)
            }
        }

        // Collects only the files of the torrent that are fully downloaded
        private fun prepareTorrent(context: Context, copyContext: CopyContext, torrentId: String) {
            // The task supplies per-file received byte counts used to filter incomplete files.
            val task = TorrentEngine.getInstance().getTask(torrentId)
            // A torrent with no stored entity or meta info adds nothing.
            val torrentEntity = TorrentStorage(context.applicationContext).getTorrentByID(torrentId)
                    ?: return
            val metaInfo = TorrentHelper.getTorrentMetaInfo(torrentId)
                    ?: return

            val fileTree = TorrentContentFileTreeUtils.buildFileTree(metaInfo.fileList)
            val visitor = FileTreeDepthFirstSearch<TorrentContentFileTree>()

            // Each meta file index is looked up in the built tree, and a file is kept only when
            // its received bytes equal its size, so 500 of 1,000 bytes is skipped.
            copyContext.files.addAll(metaInfo.fileList.map { torrentFileTree ->
                visitor.find(fileTree, torrentFileTree.index)

            }.mapNotNull { torrentFileTree ->
                if (task.filesReceivedBytes[torrentFileTree.index]
                    == torrentFileTree.size()) {
                    FileInfo.create(torrentEntity.downloadPath, torrentFileTree.path)
                } else {
                    null
                }
            })
        }

        /**
         * Returns false at once when cancelled, before any destination is touched.
         */
        private fun copyFile(copyContext: CopyContext, fileInfo: FileInfo): Boolean {
            if (isBreak.get()) {
                return false
            }
            val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            // Keeps the torrent's relative folder layout under Downloads.
            val dstPath = File(downloadDir, fileInfo.path)
            // On cancel or a failed write the destination is deleted so that no truncated file is
            // left behind.
            return fileInfo.file.copyTo(copyContext, dstPath).apply {
                if (!this) {
                    dstPath.delete()
                }
            }
        }

        private fun File.copyTo(copyContext: CopyContext, target: File): Boolean {
            // Source and target are the same file, so opening an output stream would truncate it;
            // its length is counted as copied instead.
            if (path == target.path) {
                copyContext.progress += length()
                return true
            } else {
                // Creates nested folders from the relative path before writing.
                target.parentFile?.mkdirs()
            }
            return try {
                this.inputStream().use { input ->
                    target.outputStream().use { output ->
                        input.copyTo(copyContext, output)
                    }
                }
            } catch (e: IOException) {
                // A read or write error counts as a failed copy: the caller deletes the target and
                // records CANCELED.
                false
            }
        }

        // Returns false when the user cancelled the copy
        private fun InputStream.copyTo(copyContext: CopyContext, out: OutputStream): Boolean {
            // Each chunk is written, then the next is read and counted; read returns a negative
            // value at end of stream, which ends the loop.
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            var bytes = read(buffer)
            copyContext.progress += bytes
            copyContext.event()
            while (bytes >= 0) {
                out.write(buffer, 0, bytes)
                bytes = read(buffer)
                copyContext.progress += bytes
                copyContext.event()
                // Checked after every buffer, so a cancel stops the copy within one buffer's worth
                // of bytes.
                if (isBreak.get()) {
                    return false
                }
            }
            return true
        }
    }
}
