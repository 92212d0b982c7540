/*
 * Lists the files of a torrent that is about to be added, each with a checkbox and size, together
 * with a select-all checkbox and a summary line. Data is read from, and changes are sent to, the
 * host activity through IAddTorrent. File toggles call changeFile, and the select-all box calls
 * selectAll. The host is expected to call loadDetails afterwards to redraw the list and summary.
 * On view creation every file is selected.
 */
package com.obsatec.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatec.android.R;
import com.obsatec.android.dialogs.IAddTorrent;
import com.obsatec.android.file.StorageOptions;
import com.obsatec.android.service.TorrentFile;
import com.obsatec.android.service.TorrentInfo;

import java.util.ArrayList;

public class TorrentFilesFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Set only when the host activity implements IAddTorrent, and cleared in onDestroy; every
     * callback checks for null, so after destruction they do nothing.
     */
    private IAddTorrent addTorrentDialog;
    private FilesListAdapter mAdapter;
    private CheckBox cbSelectAll;
    private TextView tvFilesInfo;

    public static Fragment newInstance() {
        return new TorrentFilesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_torrent_files, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity activity = getActivity();
        if (activity instanceof IAddTorrent) {
            addTorrentDialog = (IAddTorrent) activity;
        }

        tvFilesInfo = (TextView) view.findViewById(R.id.tvFilesInfo);
        cbSelectAll = (CheckBox) view.findViewById(R.id.cbSelectAll);
        ListView listView = (ListView) view.findViewById(R.id.files);

        // A click listener is used rather than a checked-change listener, so that the programmatic
        // setChecked in loadDetails does not trigger selectAll.
        cbSelectAll.setOnClickListener(this);

        mAdapter = new FilesListAdapter();
        listView.setAdapter(mAdapter);
        // The list is filled first, and then every file is selected through the host.
        loadDetails();

        if (addTorrentDialog != null) {
            addTorrentDialog.selectAll(true);
        }
    }

    @Override
    public void onClick(View view) {
        if (addTorrentDialog != null) {
            // By the time onClick runs the checkbox has already toggled, so isChecked is the state
            // the user wants.
            addTorrentDialog.selectAll(cbSelectAll.isChecked());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        addTorrentDialog = null;
    }

    /**
     * Returns true when no file is unselected, including when the list is empty.
     */
    private boolean isSelectAll(TorrentInfo tInfo) {
        boolean isSelected = true;
        ArrayList<TorrentFile> files = tInfo.getFiles();
        for (int i = 0; i < files.size(); i++) {
            if (!files.get(i).isSelected()) {
                isSelected = false;
                break;
            }
        }
        return isSelected;
    }

    public void loadDetails() {
        if (addTorrentDialog != null) {
            TorrentInfo tInfo = addTorrentDialog.getTorrentInfo();
            if (tInfo != null) {
                mAdapter.setTorrentInfo(tInfo);
                mAdapter.notifyDataSetChanged();
                // The title format takes four arguments in order: selected count, total count,
                // selected size and total size.
                String filesInfo = getString(R.string.string_dialog_add_torrent_files_title).trim();
                filesInfo = String.format(filesInfo,
                        tInfo.getSelectedFilesCount(),
                        tInfo.getTotalFilesCount(),
                        StorageOptions.calculateSize(getContext(), tInfo.getSelectedSize()),
                        StorageOptions.calculateSize(getContext(), tInfo.getTotalSize()));
                tvFilesInfo.setText(filesInfo);
                // The select-all box mirrors the list: when every file is checked it reads
                // "deselect all" and is ticked.
                if (isSelectAll(tInfo)) {
                    cbSelectAll.setText(R.string.deselect_all);
                    cbSelectAll.setChecked(true);
                } else {
                    cbSelectAll.setText(R.string.select_all);
                    cbSelectAll.setChecked(false);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (addTorrentDialog != null) {
            // The row's position is read from the checkbox tag set in getView.
            addTorrentDialog.changeFile((Integer) buttonView.getTag(), isChecked);
        }
    }

    private class FilesListAdapter extends BaseAdapter {

        /**
         * Starts with an empty TorrentInfo so that getCount and getView have an object to query
         * before loadDetails supplies the real one.
         */
        private TorrentInfo tInfo = new TorrentInfo();

        @Override
        public int getCount() {
            return tInfo.getTotalFilesCount();
        }

        void setTorrentInfo(TorrentInfo tInfo) {
            this.tInfo = tInfo;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_add_torrent_files, parent, false);
                holder = new ViewHolder();
                holder.tvSize = (TextView) convertView.findViewById(R.id.tvFileSize);
                holder.cbName = (CheckBox) convertView.findViewById(R.id.cbFile);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The tag carries the position for onCheckedChanged, and is reset on every bind
            // because recycled rows change position.
            holder.cbName.setTag(position);
            // The listener is detached before setChecked, so showing a recycled row's state does
            // not report a change to the host.
            holder.cbName.setOnCheckedChangeListener(null);

            // Both colors are reset to secondary first, because a recycled row may still have the
            // primary color from a selected file.
            holder.tvSize.setTextColor(ContextCompat.getColor(getContext(), R.color.text_secondary));
            holder.cbName.setTextColor(ContextCompat.getColor(getContext(), R.color.text_secondary));

            TorrentFile file = tInfo.getTorrentFile(position);
            if (file != null) {
                holder.tvSize.setText(StorageOptions.calculateSize(getContext(), file.getSize()));
                holder.cbName.setText(file.getName());
                holder.cbName.setChecked(file.isSelected());
                if (file.isSelected()) {
                    holder.tvSize.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));
                    holder.cbName.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));
                }
            }

            // The listener is reattached only after the state is set, so only user taps reach
            // changeFile.
            holder.cbName.setOnCheckedChangeListener(TorrentFilesFragment.this);
            return convertView;
        }

        private class ViewHolder {
            CheckBox cbName;
            TextView tvSize;
        }
    }
}
