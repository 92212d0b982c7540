/*
 * Shows the files of one torrent in a list, each row with its name, size, downloaded percentage
 * and an on/off checkbox. The torrent is looked up by the name passed in newInstance's arguments,
 * and the adapter reads the torrent's per-file arrays by row position. While the fragment is
 * resumed, a handler redraws the list every second so the progress follows the live container, and
 * pausing stops that loop. Clicking a checkbox passes the file's index and the container to
 * MainActivity to change its priority. A touch filter stops the last file with priority 1 from
 * being switched off.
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

public class TorrentInfoDialogFiles extends Fragment {

	private ListView listView;
	private FilesListAdapter mAdapter;	
	private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Delay in milliseconds between the list refreshes that the runnable built in onResume posts.
     */
    private static final int mRefreshListTime = 1000;

	/**
	 * Reads the container's per-file arrays directly, so filesPriorities, filesNames and the size
	 * arrays must all have the same length.
	 */
	private class FilesListAdapter extends BaseAdapter {

		private TorrentContainer torrentContainer;
		
		public FilesListAdapter(TorrentContainer container) {
			torrentContainer = container;
		}

		@Override
		public int getCount() {
			// The row count follows filesPriorities, so with no container or no priorities array
			// the list is empty.
			return (torrentContainer != null && torrentContainer.filesPriorities != null) ? torrentContainer.filesPriorities.length : 0;
		}


		@Override
		public Object getItem(int position) {
			// Positions serve as items, since each row's data is read from the container arrays by
			// index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			// Listeners are attached only when a row is first inflated. Recycled rows later show
			// other files, so the listeners read the file index from the checkbox tag when the
			// event fires rather than capturing position.
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.dialog_torrent_info_files_list_item, parent, false);

				holder = new ViewHolder();
				holder.tvDownloadedProcentOfFile = (TextView) convertView
						.findViewById(R.id.tvDownloadedProcentOfFile);
				holder.tvFileSize = (TextView) convertView
						.findViewById(R.id.tvFileSize);				
				holder.chbFileName = (CheckBox) convertView
						.findViewById(R.id.chbFileName);
				holder.tvOfLabel = (TextView) convertView
						.findViewById(R.id.textView2);
				holder.llProgress = (LinearLayout) convertView
						.findViewById(R.id.progressLayout);

				holder.chbFileName.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// If touched on already selected file, which is active now
						byte curPriority = torrentContainer.filesPriorities[(Integer) v.getTag()];
						
						if (curPriority == 1) {							
						
							// Check, if current torrent have more active files to download
							int activeTorrentFiles = 0;
							// Counts the files with priority exactly 1 and stops once a second one
							// is found. For priorities [1,0,1] the count reaches 2 and the touch
							// passes through. For [1,0,0] it stays at 1 and the touch is blocked.
							for(byte b : torrentContainer.filesPriorities) {
								if (b == 1) {
									activeTorrentFiles++;
									
									if (activeTorrentFiles > 1) {
										return false;
									}
								}
							}
							
							// If current torrent don't have more active files to download - block touch
							return true;
						}
						
						// Returning false lets the checkbox handle the touch. The earlier return
						// of true consumes it, so the only active file cannot be unchecked.
						return false;
					}
				});
				
				holder.chbFileName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						CheckBox checkBox = (CheckBox) v;
				        int posInFiles = (Integer) checkBox.getTag();				        
				        
				        // The checkbox has already toggled its own checked state. MainActivity
				        // applies the new priority, and a later refresh redraws the row from
				        // filesPriorities.
				        MainActivity.ChangeTorrentFilesPriority(posInFiles, torrentContainer);
					}
				});
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The percentage is truncated, not rounded. 512 of 2048 bytes gives 0.25 * 100 = 25
			// and shows "25%", while 99.9 would show 99.
			holder.tvDownloadedProcentOfFile.setText(((int) ((float) torrentContainer.filesDownloadedSizes[position]
					/ (float) torrentContainer.filesTotalSizes[position] * 100.0))
					+ "%");
			holder.tvFileSize.setText(StorageOptions.calculateSize(getActivity()
					.getApplicationContext(), torrentContainer.filesTotalSizes[position]));
			
			String fileName = torrentContainer.filesNames[position];
			
			holder.chbFileName.setText(fileName);
			// Both tags are reset on every bind so that a reused view points at the file it now
			// shows.
			holder.chbFileName.setTag(Integer.valueOf(position));
			holder.llProgress.setTag(Integer.valueOf(position));
		
			// Any priority above zero shows as checked with the idle colours, and zero greys the
			// row out.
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
				// The checkbox itself is not disabled here, so a switched-off file stays clickable
				// and can be turned back on.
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

		private class ViewHolder {
			CheckBox chbFileName;
			TextView tvDownloadedProcentOfFile;
			TextView tvFileSize;
			TextView tvOfLabel;			
			LinearLayout llProgress;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_torrent_info_files,
				container, false);

		listView = (ListView) view.findViewById(R.id.listViewSearchResults);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The name comes from the arguments bundle that newInstance fills.
		String torrentContentName = getArguments().getString(
				TORRENT_CONTENT_NAME_KEY);
		
		TorrentContainer torrentContainer = DownloadService.getTorrentContainer(torrentContentName);
		
		// If no container is found, the list gets no adapter and stays empty, and the refresh loop
		// skips the null adapter.
		if (torrentContainer != null) {
			mAdapter = new FilesListAdapter(torrentContainer);
			listView.setAdapter(mAdapter);
		}
	}	
	
	@Override
    public void onPause()
    {
        super.onPause();
        // Stops the refresh loop while the fragment is paused. This relies on onResume having
        // created the handler and runnable.
        mHandler.removeCallbacks(mRunnable);
    }
	
	@Override
    public void onResume() {
        super.onResume();
        // A new handler and runnable are made on each resume. The runnable reposts itself every
        // mRefreshListTime ms until onPause removes it.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mHandler.postDelayed(this, mRefreshListTime);
            }
        };

         // The first refresh runs at once rather than after a one-second delay.
         mHandler.post(mRunnable);
    }

    public static final String TORRENT_CONTENT_NAME_KEY = "torrent_content_name_key";
    
	public static Fragment newInstance(String ContentName) {
		TorrentInfoDialogFiles fragment = new TorrentInfoDialogFiles();

		Bundle args = new Bundle();
		args.putString(TORRENT_CONTENT_NAME_KEY, ContentName);
		fragment.setArguments(args);

		return fragment;
	}
}
