/*
 * Shows live statistics for one running torrent: transfer rates, save path, percent complete,
 * estimated time left, sizes, peers and seeds. While the fragment is resumed, a Handler runnable
 * calls refresh once a second and then reposts itself. onPause removes that runnable. refresh does
 * nothing until both the container has been set and the views are bound, so setTorrentContainer
 * and onViewCreated can run in either order. Tapping the path button opens
 * DownloadsBrowserActivity for the container.
 */
package com.obsatec.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obsatec.android.R;
import com.obsatec.android.activity.DownloadsBrowserActivity;
import com.obsatec.android.file.StorageOptions;
import com.obsatec.android.torrents.TorrentContainer;
import com.obsatec.android.utils.Utils;

public class TorrentInfoDetailsFragment extends Fragment implements View.OnClickListener {


    private TextView tcInfoUp, tcInfoDl, tcInfoTotalSize, tcInfoLoaded, tcInfoUpLoaded, tcInfoPercCompl, tcInfoTimeLeft, tcInfoPeers, tcInfoSeeds;
    private Button tcInfoPath;

    private TorrentContainer mTorrentContainer;

    private Handler mHandler = new Handler();
    /**
     * Reposts itself after each refresh, forming a one-second loop that only removeCallbacks in
     * onPause stops.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
            mHandler.postDelayed(this, 1000);
        }
    };

    public static Fragment newInstance() {
        return new TorrentInfoDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_torrent_info_details, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tcInfoUp = (TextView) view.findViewById(R.id.tcInfoUp);
        tcInfoDl = (TextView) view.findViewById(R.id.tcInfoDl);
        tcInfoPath = (Button) view.findViewById(R.id.tcInfoPath);
        tcInfoPath.setOnClickListener(this);

        tcInfoPercCompl = (TextView) view.findViewById(R.id.tcInfoPercCompl);
        tcInfoTimeLeft = (TextView) view.findViewById(R.id.tcInfoTimeLeft);
        tcInfoTotalSize = (TextView) view.findViewById(R.id.tcInfoTotalSize);
        tcInfoLoaded = (TextView) view.findViewById(R.id.tcInfoLoaded);
        tcInfoUpLoaded = (TextView) view.findViewById(R.id.tcInfoUpLoaded);
        tcInfoPeers = (TextView) view.findViewById(R.id.tcPeersCount);
        tcInfoSeeds = (TextView) view.findViewById(R.id.tcSeedsCount);

        beginUpdate();
    }


    public void setTorrentContainer(TorrentContainer torrentContainer) {
        mTorrentContainer = torrentContainer;
        // Refreshes at once, so the values appear without waiting for the next tick.
        beginUpdate();
    }

    private void beginUpdate() {
        if (mTorrentContainer != null) {
            refresh();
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
        // Starts the loop immediately; together with onPause this keeps exactly one loop running
        // while the fragment is visible.
        mHandler.post(mRunnable);
    }

    @SuppressLint("SetTextI18n")
    private void refresh() {


        // tcInfoUp serves as the sign that onViewCreated has bound all the views.
        if (mTorrentContainer != null && tcInfoUp != null) {
            tcInfoUp.setText(StorageOptions.calculateSize(getContext(), mTorrentContainer.UploadRate) + getActivity().getText(R.string.label_per_second));
            tcInfoDl.setText(StorageOptions.calculateSize(getContext(), mTorrentContainer.DownloadRate) + getActivity().getText(R.string.label_per_second));
            tcInfoPath.setText(mTorrentContainer.SavePath);

            // The percentage is downloaded over total in float, times 100, truncated; for example,
            // 512 MB of 2048 MB shows "25%".
            tcInfoPercCompl.setText((int) ((float) mTorrentContainer.ActualDownloadingSize / mTorrentContainer.ActualTotalSize * 100.0) + "%");
            // The remaining bytes (total minus downloaded) are passed with the current download
            // rate to derive the time left.
            tcInfoTimeLeft.setText(Utils.calculateElapsedTime((mTorrentContainer.ActualTotalSize - mTorrentContainer.ActualDownloadingSize), mTorrentContainer.DownloadRate));
            tcInfoTotalSize.setText(StorageOptions.calculateSize(getContext(), mTorrentContainer.ActualTotalSize));
            tcInfoLoaded.setText(StorageOptions.calculateSize(getContext(), mTorrentContainer.ActualDownloadingSize));
            tcInfoUpLoaded.setText(StorageOptions.calculateSize(getContext(), mTorrentContainer.UploadedSize));
            tcInfoPeers.setText(String.valueOf(mTorrentContainer.numPeers));
            tcInfoSeeds.setText(String.valueOf(mTorrentContainer.numSeeds));
        }

    }

    @Override
    public void onClick(View v) {
        DownloadsBrowserActivity.show(getActivity(), mTorrentContainer);
    }
}
