/*
 * Lists every file of one torrent with its completion, its size and a checkbox that reflects and
 * changes whether the file is wanted. onViewCreated resolves the torrent by the name in the
 * arguments and binds a FilesListAdapter to it. onResume starts a handler loop that calls
 * notifyDataSetChanged at once and then every second, and onPause stops it, so rows are redrawn
 * from the container's arrays only while the page is in front. The adapter reads the container's
 * parallel arrays by row index: filesPriorities sets the row count, and filesNames,
 * filesTotalSizes and filesDownloadedSizes must hold at least as many entries. Checkbox taps go to
 * MainActivity.ChangeTorrentFilesPriority, except a touch that would clear the last file with
 * priority 1, which is swallowed.
 */
package com.obsatec.android.dialogs.info;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatec.android.MainActivity;
import com.obsatec.android.R;
import com.obsatec.android.file.StorageOptions;
import com.obsatec.android.service.DownloadService;
import com.obsatec.android.torrents.TorrentContainer;

public class TorrentInfoFilesDialogFragment extends Fragment {

    public static final String TORRENT_CONTENT_NAME_KEY = "torrent_content_name_key";
    private static final int mRefreshListTime = 1000;
    private ListView listView;
    private FilesListAdapter mAdapter;
    private Handler mHandler;
    private Runnable mRunnable;

    public static Fragment newInstance(String ContentName) {
        TorrentInfoFilesDialogFragment f = new TorrentInfoFilesDialogFragment();

        Bundle b = new Bundle();
        b.putString(TORRENT_CONTENT_NAME_KEY, ContentName);
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_torrent_info_files, container, false);
        listView = (ListView) view.findViewById(R.id.listViewSearchResults);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This key differs from the details page's key, but each newInstance writes the key that
        // its own onViewCreated reads.
        String torrentContentName = getArguments().getString(TORRENT_CONTENT_NAME_KEY);
        TorrentContainer torrentContainer = DownloadService.getTorrentContainer(torrentContentName);

        // With no container the adapter stays null, and the runnable started in onResume then
        // skips the redraw.
        if (torrentContainer != null) {
            mAdapter = new FilesListAdapter(torrentContainer);
            listView.setAdapter(mAdapter);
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
        // The handler and runnable are rebuilt on each resume. onPause, which always follows a
        // resume, removes the instance posted here.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                // The runnable reposts itself even when the adapter is null, so the loop stays
                // alive until onPause.
                mHandler.postDelayed(this, mRefreshListTime);
            }
        };
        mHandler.post(mRunnable);
    }

    private class FilesListAdapter extends BaseAdapter {

        private TorrentContainer torrentContainer;

        public FilesListAdapter(TorrentContainer mgtc) {
            torrentContainer = mgtc;
        }

        @Override
        public int getCount() {

            // The row count follows filesPriorities alone, while getView indexes the other file
            // arrays by the same position.
            return torrentContainer != null && torrentContainer.filesPriorities != null
                    ? torrentContainer.filesPriorities.length : 0;
        }

        @Override
        public Object getItem(int position) {

            // Rows carry no separate item objects; the position itself serves as both item and id.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            ViewHolder holder;

            // reuse views
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.dialog_torrent_info_files_list_item, null);
                // configure view holder
                holder = new ViewHolder();

                holder.tvDownloadedProcentOfFile = (TextView) convertView.findViewById(R.id.tvDownloadedProcentOfFile);
                holder.tvFileSize = (TextView) convertView.findViewById(R.id.tvFileSize);
                holder.chbFileName = (CheckBox) convertView.findViewById(R.id.chbFileName);
                holder.tvOfLabel = (TextView) convertView.findViewById(R.id.textView2);
                holder.llProgress = (LinearLayout) convertView.findViewById(R.id.progressLayout);

                // swallow the touch when it would deselect the last selected file
                holder.chbFileName.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Reads the position stored by the last bind of this row, so a recycled
                        // row acts on the file it shows now.
                        int filePosition = (Integer) v.getTag();
                        byte curPriority = torrentContainer.filesPriorities[filePosition];
                        boolean returnValue = false;
                        // Only a priority of exactly 1 triggers the check. With priorities {1, 0,
                        // 1}, touching file 0 counts two and lets the touch through. With {1, 0,
                        // 0} the count is one, and returning true consumes the touch, so the
                        // checkbox neither toggles nor fires its click listener.
                        if (curPriority == 1) {
                            int count = 0;
                            for (byte b : torrentContainer.filesPriorities) {
                                if (b == 1)
                                    count++;
                            }
                            if (count > 1)
                                returnValue = false;
                            else
                                returnValue = true;
                        } else {
                            returnValue = false;
                        }
                        return returnValue;
                    }
                });

                holder.chbFileName.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        int posInFiles = ((Integer) cb.getTag()).intValue();
                        // The priority change is left to MainActivity; the checkbox's new
                        // checked state is not read here.
                        MainActivity.ChangeTorrentFilesPriority(posInFiles, torrentContainer);
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Per-file completion truncates the same way as on the details page: 512 of 2048 bytes
            // gives 0.25 * 100, shown as "25%".
            holder.tvDownloadedProcentOfFile.setText((int) (((float) torrentContainer.filesDownloadedSizes[position] / torrentContainer.filesTotalSizes[position]) * 100.0) + "%");
            holder.tvFileSize.setText(StorageOptions.calculateSize(getActivity().getApplicationContext(),
                    torrentContainer.filesTotalSizes[position]));
            String s = torrentContainer.filesNames[position];
            holder.chbFileName.setText(s);
            // Both tags are reassigned on every bind, for new and reused rows alike, because the
            // listeners created above read them only when an event arrives.
            holder.chbFileName.setTag(Integer.valueOf(position));
            holder.llProgress.setTag(Integer.valueOf(position));

            // Any positive priority counts as selected here, while the touch guard above counts
            // only priority 1. Both branches set the checked state, the label enablement and all
            // four text colours, so a recycled row loses the look of its previous file.
            if (torrentContainer.filesPriorities[position] > 0) {
                holder.chbFileName.setChecked(true);
                holder.chbFileName.setEnabled(true);
                holder.tvFileSize.setEnabled(true);
                holder.tvDownloadedProcentOfFile.setEnabled(true);
                holder.tvOfLabel.setEnabled(true);
                holder.chbFileName.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_idle));
                holder.tvFileSize.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_idle));
                holder.tvDownloadedProcentOfFile.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_idle));
                holder.tvOfLabel.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_idle));

            } else {

                // The checkbox itself stays enabled so an unselected file can be ticked again.
                // Only the labels are disabled and drawn in the disabled colour.
                holder.chbFileName.setChecked(false);
                holder.tvFileSize.setEnabled(false);
                holder.tvDownloadedProcentOfFile.setEnabled(false);
                holder.tvOfLabel.setEnabled(false);
                holder.chbFileName.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_disabled));
                holder.tvFileSize.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_disabled));
                holder.tvDownloadedProcentOfFile.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_disabled));
                holder.tvOfLabel.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_disabled));
            }

            return convertView;
        }

        /**
         * Holds the row's child views in the row's tag so that rebinding skips findViewById.
         */
        private class ViewHolder {
            TextView tvDownloadedProcentOfFile;
            TextView tvFileSize;
            CheckBox chbFileName;
            TextView tvOfLabel;
            LinearLayout llProgress;
        }
    }
}
