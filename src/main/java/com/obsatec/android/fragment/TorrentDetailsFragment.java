/*
 * Shows the summary of a torrent that is about to be added: content name, save path, total and
 * selected sizes, file counts and free space at the save path. All data comes from the host
 * activity through IAddTorrent.getTorrentInfo, and nothing is shown unless the activity implements
 * that interface and returns non-null info. Other code calls loadDetails to refresh the labels, so
 * it must run after onViewCreated has bound the views. The add button hands off to
 * AddTorrentActivity.addTorrent, and the path button opens SelectSavePathActivity with the current
 * path.
 */
package com.obsatec.android.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatec.android.R;
import com.obsatec.android.AddTorrentActivity;
import com.obsatec.android.activity.SelectSavePathActivity;
import com.obsatec.android.dialogs.IAddTorrent;
import com.obsatec.android.file.StorageOptions;
import com.obsatec.android.service.TorrentInfo;
import lib.app.store.utils.OnSingleClickListener;
import com.obsatec.android.utils.Utils;
import com.obsatec.android.utils.Utils2;

public class TorrentDetailsFragment extends Fragment implements View.OnClickListener {

    private TextView tvTorrentContentName;
    private TextView tvSaveToPath;
    private TextView tvAvailableStorageSize;
    private TextView tvTotalTorrentSize;
    private TextView tvSelectedTorrentFilesSize;
    private TextView tvSelectedFilesCount;
    private TextView tvTotalFilesCount;

    /**
     * Time in milliseconds of the last shortage toast; it starts at 0, so the first shortage is
     * always reported.
     */
    private long mToastTime = 0;

    public static Fragment newInstance() {
        return new TorrentDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_torrent_details, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTorrentContentName = (TextView) view.findViewById(R.id.tvTorrentContentName);
        tvSaveToPath = (TextView) view.findViewById(R.id.tvSaveToPath);
        tvAvailableStorageSize = (TextView) view.findViewById(R.id.tvAvailableSize);
        tvTotalTorrentSize = (TextView) view.findViewById(R.id.tvTotalSize);
        tvSelectedTorrentFilesSize = (TextView) view.findViewById(R.id.tvSelectedSize);
        tvSelectedFilesCount = (TextView) view.findViewById(R.id.tvSelectedFilesCount);
        tvTotalFilesCount = (TextView) view.findViewById(R.id.tvTotalFilesCount);


        View addButton = view.findViewById(R.id.add_button);
        // On phones in landscape the add button is hidden, but its listener is still attached
        // below.
        if (!Utils.isTablet(getContext()) && Utils.isLandscape(getContext())) {
            addButton.setVisibility(View.GONE);
        }
        // OnSingleClickListener is used so that a quick double tap does not ask the activity to
        // add the torrent twice.
        addButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Activity activity = getActivity();
                if (activity != null && activity instanceof AddTorrentActivity) {
                    ((AddTorrentActivity) activity).addTorrent();
                }
            }
        });

        View saveToPathButton = view.findViewById(R.id.btnChangeSaveToPath);
        saveToPathButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnChangeSaveToPath:
                Activity activity = getActivity();
                // The host activity doubles as the IAddTorrent source; with any other host the
                // button does nothing.
                if (activity != null && activity instanceof IAddTorrent) {
                    IAddTorrent dlgFragment = (IAddTorrent) activity;
                    TorrentInfo tInfo = dlgFragment.getTorrentInfo();
                    if (tInfo != null) {
                        String path = tInfo.getSavePath();
                        // The current save path is passed along so the picker can open at that
                        // location.
                        SelectSavePathActivity.show(activity, path);
                    }
                }
                break;
        }
    }

    /**
     * Reads the latest TorrentInfo from the host each time it is called, so repeated calls reflect
     * selection or path changes made elsewhere.
     */
    public void loadDetails() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof IAddTorrent) {
            IAddTorrent dlgFragment = (IAddTorrent) activity;
            TorrentInfo tInfo = dlgFragment.getTorrentInfo();
            if (tInfo != null) {
                tvTorrentContentName.setText(tInfo.getContentName());
                tvSaveToPath.setText(tInfo.getSavePath());
                tvTotalTorrentSize.setText(StorageOptions.calculateSize(getContext(), tInfo.getTotalSize()));
                tvSelectedTorrentFilesSize.setText(StorageOptions.calculateSize(getContext(), tInfo.getSelectedSize()));
                tvTotalFilesCount.setText(String.valueOf(tInfo.getTotalFilesCount()));
                tvSelectedFilesCount.setText(String.valueOf(tInfo.getSelectedFilesCount()));

                // Free space is looked up for the chosen save path, not for a fixed volume.
                tvAvailableStorageSize.setText(StorageOptions.getFreeSpaceByPath(getContext(), tInfo.getSavePath()));

                // When the selected data does not fit, the free-space label turns red and a toast
                // is raised; otherwise the label goes back to the secondary color, because the
                // same view may have been red on an earlier call.
                if (!Utils2.checkAvailableSpace(getContext(), tInfo)) {
                    tvAvailableStorageSize.setTextColor(Color.RED);
                    // show the warning at most once per second
                    if (System.currentTimeMillis() > mToastTime + 1000L) {
                        Toast.makeText(getContext(), R.string.toast_error_not_enough_space, Toast.LENGTH_LONG).show();
                        mToastTime = System.currentTimeMillis();
                    }
                } else {
                    tvAvailableStorageSize.setTextColor(ContextCompat.getColor(getContext(), R.color.text_secondary));
                }


            }
        }
    }
}
