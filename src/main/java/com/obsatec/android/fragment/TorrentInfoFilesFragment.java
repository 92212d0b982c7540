/*
 * Shows the file list of a running torrent, using FileAdapter over a shared TorrentContainer, and
 * rebinds every row once a second while resumed. The adapter is built only when both the container
 * and the RecyclerView exist, so setTorrentContainer may be called before or after the view is
 * created. The Handler loop starts in onResume and stops in onPause.
 */
package com.obsatec.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsatec.android.R;
import com.obsatec.android.torrents.TorrentContainer;

public class TorrentInfoFilesFragment extends Fragment {

    /** Key of the files screens' large state in HeavyInstanceStorage. */
    public static final String HEAVY_STATE_TAG = TorrentInfoFilesFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;

    private FileAdapter mFileAdapter;
    private TorrentContainer mTorrentContainer;

    private Handler mHandler = new Handler();
    /**
     * Each tick rebinds all rows so progress reflects the latest container values, then reposts
     * itself.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFileAdapter != null) {
                mFileAdapter.notifyDataSetChanged();
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    public static Fragment newInstance() {
        return new TorrentInfoFilesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_torrent_info_files, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.fileList);
        mRecyclerView.setHasFixedSize(true);
        // No item animator is set, so the once-a-second full rebinds happen without change
        // animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        beginUpdate();
    }


    public void setTorrentContainer(TorrentContainer torrentContainer) {
        mTorrentContainer = torrentContainer;
        beginUpdate();
    }

    /**
     * Each call builds a new adapter, so replacing the container swaps out the whole list.
     */
    private void beginUpdate() {
        if (mTorrentContainer != null && mRecyclerView != null) {
            mFileAdapter = new FileAdapter(getContext(), mTorrentContainer);
            mRecyclerView.setAdapter(mFileAdapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the refresh loop; if no adapter exists yet, ticks only repost themselves.
        mHandler.post(mRunnable);
    }


}
