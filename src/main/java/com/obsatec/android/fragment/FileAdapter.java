/*
 * Shows one row per torrent file with a checkbox, name, size and download progress, and writes
 * checkbox changes back into the shared TorrentContainer priority array. onBindViewHolder hands
 * each FileViewHolder its position and the container, and the holder then reads that file's name,
 * sizes and priority from the parallel arrays. Every toggle, whether from a row click or a
 * checkbox event, goes through onClick. onClick stores the new priority and sends the whole array
 * to DownloadService.libTorrent, unless that would leave no file selected.
 */
package com.obsatec.android.fragment;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsatec.android.R;
import com.obsatec.android.service.DownloadService;
import com.obsatec.android.torrents.TorrentContainer;
import com.obsatec.android.utils.Utils2;

class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Holds the parallel per-file arrays that rows read from and that onClick writes priorities
     * into.
     */
    private TorrentContainer mTorrentContainer;


    FileAdapter(Context context, TorrentContainer torrentContainer) {
        mTorrentContainer = torrentContainer;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_torrent_info_file, parent, false));

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        FileViewHolder fileHolder = (FileViewHolder) holder;
        fileHolder.bind(position, mTorrentContainer);
    }


    @Override
    public int getItemCount() {
        // The row count comes from the priorities array, so the name and size arrays must be at
        // least as long.
        return mTorrentContainer.filesPriorities.length;
    }

    private static class FileViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        CheckBox mCheckBox;
        TextView mTitleTextView, mProgressTextView;
        ProgressBar mProgressBar;
        private int mPosition;
        private TorrentContainer mTorrentContainer;

        FileViewHolder(View itemView) {
            super(itemView);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.check_box);
            mTitleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
            mProgressTextView = (TextView) itemView.findViewById(R.id.progress_text_view);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            itemView.setOnClickListener(this);
        }

        private void bind(int position, TorrentContainer torrentContainer) {
            mPosition = position;
            mTorrentContainer = torrentContainer;

            Context context = itemView.getContext();
            String total = Utils2.calculateSize(context, torrentContainer.filesTotalSizes[position]);
            // The percentage is the downloaded bytes over the total bytes, truncated to an int;
            // for example, 25 of 100 bytes gives 25.
            int progress = (int) (((double) torrentContainer.filesDownloadedSizes[position] / (double) torrentContainer.filesTotalSizes[position]) * 100);
            mProgressTextView.setText(String.format(context.getString(R.string.percent_of_size), progress + "%", total));

            mCheckBox.setTag(position);
            mCheckBox.setOnClickListener(this);
            mTitleTextView.setText(torrentContainer.filesNames[position]);
            mProgressBar.setProgress(progress);
            // The listener is detached before setChecked, so restoring a recycled row's state does
            // not run onClick and change priorities.
            mCheckBox.setOnCheckedChangeListener(null);
            // Any positive priority shows as checked.
            mCheckBox.setChecked(torrentContainer.filesPriorities[position] > 0);
            mCheckBox.setOnCheckedChangeListener(this);

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked-state changes are routed into the same toggle path as row clicks.
            onClick(null);
        }

        @Override
        public void onClick(View v) {

            // The toggle is done with the listener removed, so this setChecked does not call back
            // into onCheckedChanged.
            mCheckBox.setOnCheckedChangeListener(null);
            mCheckBox.setChecked(!mCheckBox.isChecked());
            mCheckBox.setOnCheckedChangeListener(this);

            // Priority 1 means the file is downloaded and 0 means it is skipped.
            mTorrentContainer.filesPriorities[mPosition] = (byte) (mCheckBox.isChecked() ? 1 : 0);

            if (mCheckBox.isChecked() || isHasSelected()) {
                DownloadService.libTorrent.SetTorrentFilesPriority(mTorrentContainer.filesPriorities, mTorrentContainer.ContentName);

            } else {
                // at least one file must stay selected
                mTorrentContainer.filesPriorities[mPosition] = 1;
            }

        }

        /**
         * Returns true only if some entry equals exactly 1; other positive values do not count
         * here.
         */
        private boolean isHasSelected() {
            boolean hasSelected = false;

            for (byte file : mTorrentContainer.filesPriorities) {
                if (file == 1) {
                    hasSelected = true;
                    break;
                }
            }

            return hasSelected;
        }

    }
}
