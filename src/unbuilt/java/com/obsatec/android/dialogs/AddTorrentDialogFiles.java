/*
 * A file-selection page that shows a checkbox per torrent file, a select-all checkbox and a
 * summary line. User toggles are not applied here: they go to the parent IAddTorrent, which
 * updates the shared TorrentInfo and broadcasts UPDATE_TORRENT_INFO. The receiver then reloads the
 * adapter, the summary and the select-all state from that object. The parent reference is taken in
 * onViewCreated and cleared in onDestroy, and each callback checks it for null first.
 */
package com.obsatec.android.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatec.android.R;
import com.obsatec.android.file.StorageOptions;
import com.obsatec.android.service.TorrentFile;
import com.obsatec.android.service.TorrentInfo;

public class AddTorrentDialogFiles extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private TextView tvFilesInfo;
    private CheckBox cbSelectAll;
    private FilesListAdapter mAdapter;
    /**
     * Null when the parent fragment is not IAddTorrent or after onDestroy; in that case clicks and
     * loads do nothing.
     */
    private IAddTorrent addTorrentDialog;


    public static Fragment newInstance(){
        return new AddTorrentDialogFiles();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_torrent_files, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Fragment parent = getParentFragment();
        if (parent instanceof IAddTorrent){
            addTorrentDialog = (IAddTorrent) parent;
        }
        tvFilesInfo = (TextView) view.findViewById(R.id.tvFilesInfo);
        cbSelectAll = (CheckBox) view.findViewById(R.id.cbSelectAll);
        ListView listView = (ListView) view.findViewById(R.id.files);
        // Uses a click listener rather than a checked-change listener, so setChecked calls in
        // loadTorrentInfo do not trigger selectAll; by the time onClick runs, the box has already
        // toggled, so isChecked gives the new state.
        cbSelectAll.setOnClickListener(this);
        mAdapter = new FilesListAdapter();
        listView.setAdapter(mAdapter);

        loadTorrentInfo();
    }

    @Override
    public void onClick(View v) {
        if (addTorrentDialog != null) {
            addTorrentDialog.selectAll(cbSelectAll.isChecked());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is active only between onResume and onPause, which is when the parent's
        // broadcasts reload this page.
        getActivity().registerReceiver(br,new IntentFilter(AddTorrentDialog.UPDATE_TORRENT_INFO));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(br);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the parent reference so that late callbacks see null and skip their work.
        addTorrentDialog = null;
    }

    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadTorrentInfo();
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (addTorrentDialog != null) {
            // The tag holds the row's list position, which getView sets on every bind.
            addTorrentDialog.changeFile((Integer) buttonView.getTag(), isChecked);
        }
    }

    /**
     * Returns true only when every file is selected, stopping at the first unselected one; an
     * empty list also gives true. For example, three files with the third unselected return false
     * after checking it.
     */
    private boolean checkSelectAll(TorrentInfo tInfo) {
        boolean flag = true;
        for (int i = 0; i < tInfo.files.size(); i++) {
            if (!tInfo.files.get(i).isSelected()) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    private void loadTorrentInfo(){
        if (addTorrentDialog != null){
            TorrentInfo tInfo = addTorrentDialog.getTorrentInfo();
            mAdapter.setTorrentInfo(tInfo);
            mAdapter.notifyDataSetChanged();

            // The trimmed format string takes four values in order: selected count, total count,
            // selected size and total size.
            String strFilesInfo = getString(R.string.string_dialog_add_torrent_files_title).trim();
            strFilesInfo = String.format(strFilesInfo,
                    tInfo.selectedFilesCount,
                    tInfo.totalFilesCount,
                    StorageOptions.calculateSize(getContext(), tInfo.selectedSize),
                    StorageOptions.calculateSize(getContext(), tInfo.totalSize));

            tvFilesInfo.setText(strFilesInfo);

            // When all files are selected, the box reads "deselect all" and is checked, so the
            // next click passes false to selectAll.
            if (checkSelectAll(tInfo)) {
                cbSelectAll.setText(R.string.deselect_all);
                cbSelectAll.setChecked(true);
            } else {
                cbSelectAll.setText(R.string.select_all);
                cbSelectAll.setChecked(false);
            }
        }
    }

    private class FilesListAdapter extends BaseAdapter{
        /**
         * Starts with an empty TorrentInfo, so getCount has an object to read before
         * loadTorrentInfo supplies the real one.
         */
        private TorrentInfo tInfo = new TorrentInfo();

        @Override
        public int getCount() {
            // The count comes from totalFilesCount while getView indexes files, so the two must
            // agree.
            return tInfo.totalFilesCount;
        }

        public void setTorrentInfo(TorrentInfo torrentInfo) {
            this.tInfo = torrentInfo;
        }

        @Override
        public Object getItem(int position) {
            // Both the item and its id are just the position; rows read their data from
            // tInfo.files.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated once and its views are cached in a ViewHolder tag; recycled
            // rows reuse that holder.
            if (convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_torrent_files_item, parent, false);
                holder = new ViewHolder();
                holder.tvSize = (TextView) convertView.findViewById(R.id.tvFileSize);
                holder.cbName = (CheckBox) convertView.findViewById(R.id.cbFile);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Reset on every bind because a recycled row may now stand for a different file.
            holder.cbName.setTag(position);
            holder.cbName.setOnCheckedChangeListener(AddTorrentDialogFiles.this);

            TorrentFile tf = tInfo.files.get(position);
            holder.tvSize.setText(StorageOptions.calculateSize(getContext(), tf.getSize()));
            holder.cbName.setText(tf.getName());
            holder.cbName.setChecked(tf.isSelected());

            // Selected files use the idle text color, and unselected ones use the disabled color.
            if (tf.isSelected()) {
                holder.tvSize.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_idle));
                holder.cbName.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_idle));
            } else {
                holder.tvSize.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_disabled));
                holder.cbName.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_disabled));
            }

            return convertView;
        }

        private class ViewHolder{
            CheckBox cbName;
            TextView tvSize;
        }
    }
}
