/*
 * A summary page inside the add-torrent dialog that shows the content name, save path, total and
 * selected sizes, file counts and free space, plus a button that opens the save-path chooser. It
 * keeps no torrent state of its own. loadDetails pulls the current TorrentInfo from the parent
 * fragment each time the view is created and whenever an UPDATE_TORRENT_INFO broadcast arrives
 * while the page is resumed. Free space turns red and a toast appears when Utils reports too
 * little room for the selection.
 */
package com.obsatec.android.dialogs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatec.android.R;
import com.obsatec.android.file.StorageOptions;
import com.obsatec.android.service.TorrentInfo;
import com.obsatec.android.utils.Utils;

public class AddTorrentDialogDetails extends Fragment implements View.OnClickListener {
    private TextView tvTorrentContentName;
    private TextView tvSaveToPath;
    private TextView tvAvailableStorageSize;
    private TextView tvTotalTorrentSize;
    private TextView tvSelectedTorrentFilesSize;
    private TextView tvSelectedFilesCount;
    private TextView tvTotalFilesCount;

    public static Fragment newInstance(){
        return new AddTorrentDialogDetails();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_torrent_next_details, container, false);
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

        view.findViewById(R.id.btnChangeSaveToPath).setOnClickListener(this);

        loadDetails();
    }

    /**
     * Registered in onResume and unregistered in onPause, so the page refreshes only from
     * broadcasts that arrive while it is resumed.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadDetails();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(br,new IntentFilter(AddTorrentDialog.UPDATE_TORRENT_INFO));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration in onResume, which keeps the receiver from being unregistered
        // twice or left registered.
        getActivity().unregisterReceiver(br);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnChangeSaveToPath:
                btnChangeSavePathClickHandler();
                break;
        }
    }

    private void btnChangeSavePathClickHandler(){
        Activity act = getActivity();
        // The chooser opens only if the host activity implements IDialogHelper; otherwise the
        // click does nothing. The argument has the same text as AddTorrentDialog.TAG.
        if (act instanceof IDialogHelper){
            ((IDialogHelper)act).showDialog(SelectSavePathDialog.newInstance("AddTorrentDialog"),"SelectSavePathDialog");
        }
    }

    private void loadDetails(){
        TorrentInfo torrentInfo = null;
        // With no parent, or a parent that is not IAddTorrent, nothing is updated and the views
        // keep their previous text.
        Fragment parent = getParentFragment();
        if (parent!=null){
            if (parent instanceof IAddTorrent){
                torrentInfo = ((IAddTorrent) parent).getTorrentInfo();
            }

            // AddTorrentDialog.getTorrentInfo never returns null, so under that parent this block
            // always runs, showing empty values if parsing failed.
            if (torrentInfo != null) {
                tvTorrentContentName.setText(torrentInfo.contentName);
                tvSaveToPath.setText(torrentInfo.savePath);
                tvTotalTorrentSize.setText(StorageOptions.calculateSize(getContext(), torrentInfo.totalSize));
                tvSelectedTorrentFilesSize.setText(StorageOptions.calculateSize(getContext(), torrentInfo.selectedSize));
                tvTotalFilesCount.setText(String.valueOf(torrentInfo.totalFilesCount));
                tvSelectedFilesCount.setText(String.valueOf(torrentInfo.selectedFilesCount));
                // Free space is measured on the current save path, so picking a new path through
                // setSavePath and its broadcast updates this figure.
                tvAvailableStorageSize.setText(StorageOptions.getFreeSpaceByPath(getContext(), torrentInfo.savePath));

                // The toast repeats on every reload while space is short, including each
                // selection-change broadcast.
                if (!Utils.checkAvailableSpace(torrentInfo)) {
                    tvAvailableStorageSize.setTextColor(Color.RED);
                    Toast.makeText(getContext(),R.string.toast_error_not_enough_space, Toast.LENGTH_LONG).show();
                } else {
                    tvAvailableStorageSize.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_disabled));
                }
            }
        }
    }


}
