/*
 * The adapter keeps its own copy of the rows. clearFiles empties it and addFiles extends it, each
 * with the matching range notice, so a screen changes folders by calling clearFiles and then
 * addFiles. Each ViewHolder reads the adapter's context, listener and two flags when it binds, so
 * a flag change shows only on rows bound after it. Clicks, long clicks and check changes all go to
 * the one ClickListener, with the row's item and its current adapter position.
 */
package com.obsatec.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatec.android.R;
import com.obsatec.android.core.filetree.TorrentContentFileTree;
import com.obsatec.android.utils.Utils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders and files of one folder of a torrent's content. In simple mode a row has no check
 * box, and a file not fully received can be clicked only when allowClickUncompleted is set.
 */
public class TorrentContentFilesAdapter extends RecyclerView.Adapter<TorrentContentFilesAdapter.ViewHolder> {

    /**
     * A copy of the list given to the constructor, so later changes to that list don't reach the
     * rows.
     */
    private final ArrayList<TorrentContentFileTree> mFiles;
    private final Context mContext;
    private final ViewHolder.ClickListener mClickListener;
    private boolean mSimpleMode;
    private boolean mAllowClickUncompleted;

    public TorrentContentFilesAdapter(List<TorrentContentFileTree> files, Context context,
                                      ViewHolder.ClickListener clickListener) {
        mFiles = new ArrayList<>(files);
        mContext = context;
        mClickListener = clickListener;
    }

    public boolean isSimpleMode() {
        return mSimpleMode;
    }

    /**
     * Sends no change notice, so rows already on screen keep their check boxes until they are
     * bound again.
     */
    public void setSimpleMode(boolean simpleMode) {
        mSimpleMode = simpleMode;
    }

    public boolean getAllowClickUncompleted() {
        return mAllowClickUncompleted;
    }

    /**
     * Like setSimpleMode, this takes effect only for rows bound afterwards.
     */
    public void setAllowClickUncompleted(boolean allowClickUncompleted) {
        mAllowClickUncompleted = allowClickUncompleted;
    }

    public void clearFiles() {
        // The count is read before clearing, so the removal notice covers every old row; for an
        // empty list it is a range of 0.
        int count = mFiles.size();
        mFiles.clear();
        notifyItemRangeRemoved(0, count);
    }

    public void addFiles(List<TorrentContentFileTree> files) {
        // New rows go after the old ones, and the notice starts at the old size; e.g. 3 rows plus
        // 2 new ones gives positions 3 and 4.
        int start = mFiles.size();
        mFiles.addAll(files);
        notifyItemRangeInserted(start, files.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder gets the adapter so that bind can reach its context, listener and flags.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_torrent_content_file, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(mFiles.get(position));
    }

    @Override
    public int getItemCount() {
        return mFiles.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * What the rows report; which of these a screen acts on is up to it.
         */
        public interface ClickListener {
            void onItemClicked(int position, TorrentContentFileTree item);

            void onItemCheckedChanged(TorrentContentFileTree item, boolean isChecked);

            /**
             * Its return value is what the row's long-click handler returns, telling the view
             * whether the long click was used.
             */
            boolean onItemLongClicked(int position, TorrentContentFileTree item);

            void onItemPlayVideo(int position, TorrentContentFileTree item);

            void onItemOpen(int position, TorrentContentFileTree item);

            void onItemShare(int position, TorrentContentFileTree item, View anchorView);
        }

        private final CheckBox mCheckBox;
        private final TextView mNameTextView;
        private final TextView mSizeTextView;
        private final TorrentContentFilesAdapter mAdapter;

        ViewHolder(View itemView, TorrentContentFilesAdapter adapter) {
            super(itemView);
            mAdapter = adapter;
            mCheckBox = itemView.findViewById(R.id.file_selected);
            mNameTextView = itemView.findViewById(R.id.file_name);
            mSizeTextView = itemView.findViewById(R.id.file_size);
        }

        void bind(final TorrentContentFileTree item) {
            Context context = mAdapter.mContext;
            final ClickListener listener = mAdapter.mClickListener;
            mNameTextView.setText(item.getName());
            if (item.isFile()) {
                // A file shows received bytes over its size; a folder shows only its size.
                mSizeTextView.setText(Utils2.calculateSize(context, item.getReceivedBytes()) + " / "
                        + Utils2.calculateSize(context, item.size()));
            } else {
                mSizeTextView.setText(Utils2.calculateSize(context, item.size()));
            }
            // The old listener is removed before setChecked, or a recycled row would report the
            // new item's check state as a user change on the previous item.
            mCheckBox.setOnCheckedChangeListener(null);
            mCheckBox.setVisibility(mAdapter.mSimpleMode ? View.GONE : View.VISIBLE);
            mCheckBox.setChecked(item.isSelected());
            mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                    listener.onItemCheckedChanged(item, isChecked));

            // A folder is always clickable; a file is clickable only when fully received or when
            // the adapter allows unfinished files, e.g. 300 of 1000 bytes is clickable only with
            // mAllowClickUncompleted set.
            boolean clickable = !item.isFile() || mAdapter.mAllowClickUncompleted || item.getReceivedBytes() == item.size();
            // Passing null replaces any click handler left on a recycled view by its previous
            // item.
            itemView.setOnClickListener(clickable
                    ? v -> listener.onItemClicked(getBindingAdapterPosition(), item) : null);
            itemView.setOnLongClickListener(v -> listener.onItemLongClicked(getBindingAdapterPosition(), item));
        }
    }
}
