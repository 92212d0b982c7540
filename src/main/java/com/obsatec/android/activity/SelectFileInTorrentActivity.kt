/*
 * Hosts a fragment for choosing files inside a torrent. show builds the intent with a torrent id
 * and a click flag. onCreate finds the fragment in the layout, and on a fresh start onPostCreate
 * looks up the torrent's file list and passes it to the fragment, or finishes if anything is
 * missing.
 */
package com.obsatec.android.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.Toolbar
import com.obsatec.android.R
import com.obsatec.android.core.TorrentHelper
import com.obsatec.android.fragments.SelectFileInTorrentFragment
import com.obsatec.android.utils.Utils
import com.calvotor.common_lib.utils.extensions.boolOrNull
import com.calvotor.common_lib.utils.extensions.put
import kotlin.jvm.JvmStatic

class SelectFileInTorrentActivity: AppActivity() {
    private lateinit var fragment: SelectFileInTorrentFragment
    private var toolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and inflation so the views pick it up.
        setTheme(Utils.getAppTheme(applicationContext))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_file_in_torrent)
        Utils.showColoredStatusBar_KitKat(this)

        toolbar = findViewById(R.id.toolbar)
        toolbar?.title = getString(R.string.settings)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val fragmentManager = supportFragmentManager
        // The cast throws if the container holds no SelectFileInTorrentFragment, so the layout
        // must supply one.
        fragment = fragmentManager.findFragmentById(R.id.detail_torrent_files_fragmentContainer) as SelectFileInTorrentFragment
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // On recreation the fragment is not initialized again here.
        if (savedInstanceState == null) {
            // Stays true unless the torrent id, its meta info, a non-null file list and a non-null
            // boolOrNull flag are all present.
            var isError = true

            intent?.getStringExtra(TORRENT_ID)?.let { torrentId ->
                TorrentHelper.getTorrentMetaInfo(torrentId)?.let { torrentMetaInfo ->
                    torrentMetaInfo.fileList?.let { fileList ->
                        intent?.let { intent ->
                            intent.boolOrNull(ALLOW_CLICK_UNCOMPLETED)?.let { allowClickUncompleted ->
                                isError = false
                                fragment.init(torrentId, fileList, allowClickUncompleted)
                            }
                        }
                    }
                }
            }
            if (isError) {
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // Every item counts as handled, but only home closes the screen.
        return true
    }

    companion object {
        private const val ALLOW_CLICK_UNCOMPLETED = "allowClickUncompleted"
        private const val TORRENT_ID = "torrentId"

        @JvmStatic
        fun show(context: Context?, torrentId: String?, allowClickUncompleted: Boolean, result: ActivityResultCallback<ActivityResult>) {
            try {
                // A context that is not an AppActivity makes the call a silent no-op, as does any
                // exception below.
                val act = context as? AppActivity ?: return
                val intent = Intent(act, SelectFileInTorrentActivity::class.java)
                // These literal keys equal TORRENT_ID and ALLOW_CLICK_UNCOMPLETED, which
                // onPostCreate reads back.
                intent.put("torrentId", torrentId)
                intent.put("allowClickUncompleted", allowClickUncompleted)
                act.startActivityForResult(intent, result)
            } catch (e: Throwable) {
                // ignore
            }
        }
    }
}
