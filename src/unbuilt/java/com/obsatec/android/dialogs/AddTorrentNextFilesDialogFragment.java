/*
 * Shows the files tab of the add-torrent dialog: each file of the shared TorrentInfo as a checkbox
 * with its size, a select-all box, and selected-against-total counts. Each selection change writes
 * isSelected on the TorrentFile and recomputes totals through updateFilesInfo. It then syncs the
 * select-all box and calls the host's refreshDetails, so the details tab shows the new selection.
 * The host comes from a static field that newInstance sets before the view is created.
 */
package com.obsatec.android.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatec.android.R;
import com.obsatec.android.file.StorageOptions;
import com.obsatec.android.service.TorrentFile;
import com.obsatec.android.service.TorrentInfo;
import com.obsatec.android.utils.IAddTorrent;

public class AddTorrentNextFilesDialogFragment  extends Fragment {

	/**
	 * Static, so every instance uses the host passed to the most recent newInstance call.
	 */
	private static IAddTorrent	addInterface;

    private TorrentInfo		    torrentInfo;
    private ListView            listView;
    private CheckBox            cbSelectAll;
    private FilesListAdapter    mAdapter;

    private TextView tvfSelectedFilesCount;
    private TextView tvfTotalFilesCount;
    private TextView tvfSelectedFilesSize;
    private TextView tvfTotalFilesSize;

    private class FilesListAdapter extends BaseAdapter {

		public int getCount() {
            // The row count comes from totalFilesCount, so getView expects files to hold at least
            // that many entries. A null torrentInfo gives an empty list.
            return torrentInfo != null ? torrentInfo.totalFilesCount : 0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override  
	    public View getView(int position, View convertView, ViewGroup parent) {
        	// Rows are recycled through a ViewHolder. The click listener is attached once per
        	// inflated row and finds its file through the checkbox tag, which is reset on every
        	// bind, so a recycled row toggles the file it currently shows.
        	final ViewHolder holder;
            if (convertView == null) {

                convertView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_add_torrent_next_files_list_item, null);
            	holder = new ViewHolder();
                
            	holder.size = (TextView) convertView.findViewById(R.id.tvFileSize);
            	holder.fileName = (CheckBox) convertView.findViewById(R.id.chbFileName);

				holder.fileName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						TorrentFile tf = (TorrentFile) cb.getTag();
						// The checkbox has already toggled itself when onClick runs, so its state
						// is copied into the model.
						tf.isSelected = cb.isChecked();

						if (cb.isChecked()) {
							cb.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_idle));
						} else {
							cb.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_disabled));
						}

						// Order matters: updateTorrentFilesStatistic recomputes the selected count
						// and size before refreshDetails, so the details tab reads updated values.
						mAdapter.notifyDataSetChanged();
						updateTorrentFilesStatistic();
						checkSelectAllButton();
						addInterface.refreshDetails();
					}
				});

	            convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            TorrentFile tf = torrentInfo.files.get(position);
            holder.size.setText(StorageOptions.calculateSize(getActivity(), tf.size));
            holder.fileName.setText(tf.name);
            holder.fileName.setChecked(tf.isSelected);
			// Set on every bind so the shared listener always finds this row's file.
			holder.fileName.setTag(tf);

			if (tf.isSelected) {
				holder.size.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_idle));
				holder.fileName.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_idle));
			} else {
				holder.size.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_disabled));
				holder.fileName.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_disabled));
			}

            return convertView;
        }

        private class ViewHolder {
        	private TextView size;
        	private CheckBox fileName;
        }
    }

	public static Fragment newInstance(IAddTorrent addInterface) {

		AddTorrentNextFilesDialogFragment.addInterface = addInterface;
		AddTorrentNextFilesDialogFragment f = new AddTorrentNextFilesDialogFragment();
		return f;
	}

	public AddTorrentNextFilesDialogFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_add_torrent_next_files, container, false);

		tvfSelectedFilesCount = (TextView) view.findViewById(R.id.tvfSelectedFilesCount);
		tvfTotalFilesCount = (TextView) view.findViewById(R.id.tvfTotalFilesCount);
		tvfSelectedFilesSize = (TextView) view.findViewById(R.id.tvfSelectedFilesSize);
		tvfTotalFilesSize = (TextView) view.findViewById(R.id.tvfTotalFilesSize);
        
        listView = (ListView)view.findViewById(R.id.listViewSearchResults);
        
        cbSelectAll = (CheckBox) view.findViewById(R.id.selectAll);

		return view;
	}

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken from the host; when it is null, the total fields show "..." placeholders.
        this.torrentInfo = addInterface.getTorrentInfo();

        if (torrentInfo != null) {
            tvfTotalFilesCount.setText("" + torrentInfo.totalFilesCount);
            tvfTotalFilesSize.setText(StorageOptions.calculateSize(getActivity(), torrentInfo.totalSize));
        } else {
            tvfTotalFilesCount.setText("...");
            tvfTotalFilesSize.setText("...");
        }

        // Fills the selected count and size once the totals have been set.
        updateTorrentFilesStatistic();

		mAdapter = new FilesListAdapter();
		listView.setAdapter(mAdapter);

		cbSelectAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cbSelectAll.isChecked()) {
						selectAll(true);
					} else {
						selectAll(false);
					}
				}
			});
		
		// Runs after the adapter is set, because isAllItemsSelected reads mAdapter.getCount.
		checkSelectAllButton();
    }
    
    /**
     * When every file is selected, the box is checked and shows the deselect text, so the next
     * click clears it and calls selectAll(false).
     */
    private void checkSelectAllButton() {
        if (isAllItemsSelected()) {
        	cbSelectAll.setText(R.string.deselect_all);
        	cbSelectAll.setChecked(true);
        } else {
        	cbSelectAll.setText(R.string.select_all);
        	cbSelectAll.setChecked(false);
        }    	
    }

	/**
	 * Returns true for an empty list, including a null torrentInfo where the count is 0, so the
	 * box then shows as checked.
	 */
	private boolean isAllItemsSelected() {
	   for(int i=0; i<mAdapter.getCount(); i++) {
		   if(!torrentInfo.files.get(i).isSelected)
		      return false;
	   }
	   return true;
	}

	/**
	 * With a null torrentInfo the count is 0, so the loop does nothing and
	 * updateTorrentFilesStatistic skips its body.
	 */
	private void selectAll(Boolean isAllSelected) {

        for(int i = 0; i < mAdapter.getCount(); i++) {
		   torrentInfo.files.get(i).isSelected = isAllSelected;
        }
        mAdapter.notifyDataSetChanged();

        updateTorrentFilesStatistic();
		checkSelectAllButton();
        addInterface.refreshDetails();
	}

    /**
     * Only the selected count and size change here; the totals are set once in onViewCreated.
     */
    private void updateTorrentFilesStatistic() {
        if (torrentInfo != null) {
            torrentInfo.updateFilesInfo();

            tvfSelectedFilesCount.setText("" + torrentInfo.selectedFilesCount);
            tvfSelectedFilesSize.setText(StorageOptions.calculateSize(getActivity(), torrentInfo.selectedSize));
        }
    }
}
