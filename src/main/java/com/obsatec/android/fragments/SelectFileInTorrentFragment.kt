/*
 * Lets the user browse a torrent's file tree folder by folder and pick one file, which is returned
 * to the hosting activity as a result. The tree is built from the file list given to init, and
 * curDir marks the folder being listed; getChildren turns curDir into adapter rows, adding a ".."
 * row below the root. While the fragment is started, a main-thread runnable polls torrent state
 * every second, writes per-file received bytes and availability into tree nodes, and refreshes the
 * visible rows. Across recreation the tree and lists go through HeavyInstanceStorage under a
 * shared tag, while the torrent id goes in the saved bundle.
 */
package com.obsatec.android.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obsatec.android.R
import com.obsatec.android.adapters.TorrentContentFilesAdapter
import com.obsatec.android.core.BencodeFileItem
import com.obsatec.android.core.TorrentHelper
import com.obsatec.android.core.filetree.FileNode
import com.obsatec.android.core.filetree.FilePriority
import com.obsatec.android.core.filetree.TorrentContentFileTree
import com.obsatec.android.core.stateparcel.AdvanceStateParcel
import com.obsatec.android.core.storage.TorrentStorage
import com.obsatec.android.core.utils.TorrentContentFileTreeUtils
import com.obsatec.android.fragment.TorrentInfoFilesFragment
import com.obsatec.android.utils.Event
import com.obsatec.android.utils.Utils
import com.calvotor.common_lib.utils.extensions.put
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

public class SelectFileInTorrentFragment : AppFragment(),
    TorrentContentFilesAdapter.ViewHolder.ClickListener {
    private lateinit var fileList: RecyclerView

    private lateinit var adapter: TorrentContentFilesAdapter

    /**
     * Used for each state poll and for the storage lookup when a file is picked.
     */
    private var torrentId: String? = null
    private var advanceStateCache: AdvanceStateParcel? = null
    private var priorities: ArrayList<FilePriority>? = null
    private var files: ArrayList<BencodeFileItem>? = null

    /**
     * Bound to the main looper, so polling and the adapter refreshes it triggers run on the UI
     * thread.
     */
    private val updateTorrentStateHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Reposts itself after each run, giving a 1000 ms cycle that lasts until onStop removes it.
     */
    private val updateTorrentState = object : Runnable {
        public override fun run() {
            getAdvancedStateRequest()
            updateTorrentStateHandler.postDelayed(this, 1000)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onMessageEvent(event: Event.SaveTorrentChangesEvent) {
        Utils.log(event.toString())
    }

    @Override
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_select_file_in_torrent, container, false)
        fileList = rootView.findViewById<RecyclerView>(R.id.file_list)!!
        return rootView
    }

    @Override
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When the key is missing, torrentId keeps its current value.
        savedInstanceState?.getString("torrent_id")?.let { torrentId = it }
        // Reads back the bundle pushed in onSaveInstanceState under the same tag; if none comes
        // back, the four fields keep their values.
        HeavyInstanceStorage.getInstance(parentFragmentManager)
            ?.popData(TorrentInfoFilesFragment.HEAVY_STATE_TAG)?.apply {
                files = getSerializable("files") as ArrayList<BencodeFileItem>?
                priorities = getSerializable("priorities") as ArrayList<FilePriority>?
                fileTree = getSerializable("file_tree") as TorrentContentFileTree?
                curDir = getSerializable("cur_dir") as TorrentContentFileTree?
            }

        fileList.layoutManager = LinearLayoutManager(activity)

        // Reusing the same holder for change notifications lets the one-second refresh rebind rows
        // in place rather than swapping views.
        fileList.itemAnimator = object : DefaultItemAnimator() {
            public override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean {
                return true
            }
        }

        // curDir is set here only after a restore; on first creation it is null and the adapter
        // starts empty until init runs.
        adapter = TorrentContentFilesAdapter(getChildren(curDir), activity, this)
        adapter.isSimpleMode = true
        fileList.adapter = adapter
    }

    @Override
    override fun onStart() {
        super.onStart()
        // The first poll runs as soon as the main looper handles this post; the runnable schedules
        // the later ones itself.
        updateTorrentStateHandler.post(updateTorrentState)
    }

    @Override
    override fun onStop() {
        super.onStop()
        // Stops polling while the fragment is stopped.
        updateTorrentStateHandler.removeCallbacks(updateTorrentState)
    }

    @Override
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        fileList.layoutManager?.onSaveInstanceState()
        outState.putString("torrent_id", torrentId)
        // The tree objects go to HeavyInstanceStorage rather than outState; only the id is put in
        // the bundle.
        HeavyInstanceStorage.getInstance(parentFragmentManager)
            ?.pushData(
                TorrentInfoFilesFragment.HEAVY_STATE_TAG,
                Bundle().apply {
                    putSerializable("files", files)
                    putSerializable("priorities", priorities)
                    putSerializable("file_tree", fileTree)
                    putSerializable("cur_dir", curDir)
                }
            )
    }

    private var fileTree: TorrentContentFileTree? = null
    private var curDir: TorrentContentFileTree? = null

    /**
     * The parameter only gates the work, because rows always come from the curDir field. An empty
     * list comes back when the parameter is null or a file, or when curDir is null. Below the
     * root, which is checked by reference, a ".." directory of size 0 built with curDir's parent
     * goes first. Example: for root/a/b with curDir = a, the rows are ".." and then b.
     */
    private fun getChildren(fileTree: TorrentContentFileTree?): List<TorrentContentFileTree> {
        val children = arrayListOf<TorrentContentFileTree>()
        if (fileTree != null && !fileTree.isFile) {
            val curDir = curDir ?: return children
             if (curDir !== this.fileTree && curDir.parent != null)
             {
                curDir.parent?.let { TorrentContentFileTree("..", 0L, FileNode.Type.DIR, it) }
                    ?.let { children.add(0, it) }
            }

            children.addAll(curDir.children)
        }
        return children
    }

    /**
     * Must run after onActivityCreated because it touches the lateinit adapter; it rebuilds the
     * tree and restarts browsing at the root.
     */
    public fun init(torrentId: String, files: ArrayList<BencodeFileItem>, allowClickUncompleted: Boolean) {
        this.torrentId = torrentId
        this.files = files
        adapter.allowClickUncompleted = allowClickUncompleted
        makeFileTree()
        reloadData()
    }

    private fun makeFileTree() {
        // A fresh build replaces any restored tree, along with the per-file progress stored in its
        // nodes.
        fileTree = TorrentContentFileTreeUtils.buildFileTree(files)
        curDir = fileTree
    }

    /**
     * Clears the adapter, then refills it from curDir; when there are no rows, only a full change
     * notification is sent so the cleared list redraws.
     */
    @Synchronized
    public fun reloadData() {
        adapter.clearFiles()
        val children = getChildren(curDir)
        if (children.isEmpty()) {
            adapter.notifyDataSetChanged()
        } else {
            adapter.addFiles(children)
        }
    }

    private fun backToParent() {
       // Does nothing when curDir is null; otherwise moves up one level and relists.
       curDir?.let {tree ->
           curDir = tree.parent
           reloadData()
       }
    }

    /**
     * A directory becomes curDir. A file resets curDir to the root tree, and when that is null
     * curDir stays as it was. Callers reload afterwards.
     */
    private fun chooseDirectory(item: TorrentContentFileTree) {
        val temp = when (val dir = if (item.isFile) fileTree else item) {
            else -> {
                dir ?: return
            }
        }
        curDir = temp
    }

    /**
     * Position i in each array is looked up as map key i, and positions with no node are skipped,
     * so the arrays may differ in length. Example: receivedBytes [100, 0] with nodes at keys 0 and
     * 1 sets node 0 to 100 and node 1 to 0.
     */
    private fun updateFiles(receivedBytes: LongArray, availability: DoubleArray) {
        if (fileTree == null) return
        val files: MutableMap<Int, TorrentContentFileTree?> = TorrentContentFileTreeUtils.getFilesAsMap(fileTree)
        for (i in receivedBytes.indices) {
            val item: TorrentContentFileTree? = files[i]
            if (item != null) {
                item.receivedBytes = receivedBytes[i]
            }
        }
        for (i in availability.indices) {
            val item: TorrentContentFileTree? = files[i]
            if (item != null) {
                item.availability = availability[i]
            }
        }
        // Refreshes every row shown by the adapter, including a ".." entry at the top.
        curDir?.let {
            adapter.notifyItemRangeChanged(
                0, adapter.itemCount
            )
        }
    }

    private fun getAdvancedStateRequest() {
        // A null state skips only this tick; the runnable still reposts, so polling continues.
        val state: AdvanceStateParcel = TorrentHelper.makeAdvancedState(torrentId) ?: return
        advanceStateCache = state
        updateFiles(state.filesReceivedBytes, state.filesAvailability)
    }

    @Override
    override fun onItemClicked(position: Int, item: TorrentContentFileTree?) {
        // The parent row is matched by its name alone.
        if (item?.name == "..") {
            backToParent()
        } else if (item?.type == FileNode.Type.DIR) {
            chooseDirectory(item)
            reloadData()
        } else if (item?.type == FileNode.Type.FILE) {
            // Ends the activity with RESULT_OK and an intent holding the torrent's download path,
            // the file's path and whether received bytes equal its size; for example, 500 of 500
            // gives true and 499 gives false. A torrent id not found in storage leaves the
            // activity open.
            if (activity != null) {
                val intent = Intent()
                val context = context?.applicationContext ?: return
                val torrent = TorrentStorage(context).getTorrentByID(torrentId)
                    ?: return
                intent.put("downloadPath", torrent.downloadPath)
                intent.put("path", item.path)
                intent.put("completed", item.receivedBytes == item.size())
                activity?.setResult(AppCompatActivity.RESULT_OK, intent)
                activity?.finish()
            }
        }
    }

    @Override
    override fun onItemCheckedChanged(item: TorrentContentFileTree?, isChecked: Boolean) {
        // DO NOTHING
    }

    /**
     * Returning true marks the long press as consumed.
     */
    @Override
    override fun onItemLongClicked(position: Int, item: TorrentContentFileTree?): Boolean {
        return true
    }

    @Override
    override fun onItemPlayVideo(position: Int, item: TorrentContentFileTree?) {
        // DO NOTHING
    }

    @Override
    override fun onItemOpen(position: Int, item: TorrentContentFileTree?) {
        // DO NOTHING
    }

    @Override
    override fun onItemShare(position: Int, item: TorrentContentFileTree?, anchorView: View?) {
        // DO NOTHING
    }
}
