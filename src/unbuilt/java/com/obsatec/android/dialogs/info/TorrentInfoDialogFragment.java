/*
 * Hosts a no-title dialog for one torrent with two swipeable tabs, details and files. It also has
 * buttons to browse the downloaded files, close, delete, and pause or resume the torrent.
 * onViewCreated looks the torrent up by the name in the arguments. If none is found the dialog is
 * cancelled and nothing is wired. Otherwise every button, the pager with its tab indicator and the
 * title are set up, and an analytics event is sent. TorrentsDetailsAdapter builds the tab pages
 * from the content name only, and each page looks the torrent up again on its own.
 */
package com.obsatec.android.dialogs.info;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obsatec.android.MediaGetActivity;
import com.obsatec.android.R;
import com.obsatec.android.dialogs.DownloadsBrowser;
import com.obsatec.android.dialogs.RemoveTorrent;
import com.obsatec.android.service.MediaGetDownloadService;
import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.viewpagerindicator.TabPageIndicator;

public class TorrentInfoDialogFragment extends DialogFragment implements RemoveTorrent.IDestroyParent{
	
	public static final int TAB_DETAILS = 0;
	public static final int TAB_FILES = 1;
	private static final String TORRENT_CONTENT_NAME_KEY = "torrent_content_name_key";
	
	private MediaGetTorrentContainer torrentContainer;
	
	public static DialogFragment newInstance(String ContentName){
		TorrentInfoDialogFragment f = new TorrentInfoDialogFragment();
		
		Bundle b = new Bundle();
		b.putString(TORRENT_CONTENT_NAME_KEY, ContentName);
		f.setArguments(b);
		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		
		super.onActivityCreated(savedInstanceState);
		
		// The window animation is set here because the dialog and its window exist by this
		// lifecycle step, which onCreate is too early for.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.MediaGetDialogSlideFromBottomAnimation_Window;
		
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.dialog_torrent_info_main, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		
		super.onViewCreated(view, savedInstanceState);
        Appodeal.cache(getActivity(), 1);

		String torrentContentName = getArguments().getString(TORRENT_CONTENT_NAME_KEY);
		torrentContainer = MediaGetDownloadService.getTorrentContainer(torrentContentName);
		if(torrentContainer == null)
			getDialog().cancel();
		else{
			ImageView btnFB = (ImageView) view.findViewById(R.id.btnFilesBrowser);
			btnFB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					DialogFragment newFragment = DownloadsBrowser.newInstance(torrentContainer.ContentName, 
							torrentContainer.SavePath, 
							torrentContainer.filesNames,
							torrentContainer.filesDownloadedSizes,
							torrentContainer.filesTotalSizes);
					MediaGetActivity.showDialogFragment(getFragmentManager(), newFragment, "DownloadsBrowser");
					
				}
			});
			
			TextView tvClose = (TextView)view.findViewById(R.id.tvCLOSE);
			tvClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An ad is shown only when checkAdDay returns true; the dialog is cancelled
					// either way.
					if (MediaGetActivity.checkAdDay(getActivity())) {
                        Appodeal.show(getActivity(), 1);
                    }
					getDialog().cancel();
				}
			});
			
			TextView tvDelete = (TextView)view.findViewById(R.id.tvDELETE);
			tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passing this as the IDestroyParent gives the remove dialog a way to call
					// destroy and close this one.
					DialogFragment newFragmentDel = RemoveTorrent.newInstance(torrentContainer.Name, 
							torrentContainer.ContentName, 
							TorrentInfoDialogFragment.this);
					MediaGetActivity.showDialogFragment(getFragmentManager(), newFragmentDel, "RemoveTorrent");
				}
			});
			
			final TextView tvStart = (TextView)view.findViewById(R.id.tvSTART);
			final TextView tvStop = (TextView)view.findViewById(R.id.tvSTOP);

            // Only state 8 shows Start, and every other state shows Stop. After this, the click
            // handlers below swap the two views without rereading State.
            if (torrentContainer.State == 8) {
                tvStart.setVisibility(View.VISIBLE);
                tvStop.setVisibility(View.GONE);
            } else {
                tvStart.setVisibility(View.GONE);
                tvStop.setVisibility(View.VISIBLE);
            }

			tvStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Visibility is swapped right after the call instead of waiting for the
					// container's state to change.
					torrentContainer.Resume();
					tvStart.setVisibility(View.GONE);
					tvStop.setVisibility(View.VISIBLE);
				}
			});
			tvStop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pause is called with false, and the buttons swap in the mirror order of the
					// Start handler.
					torrentContainer.Pause(false);
					tvStart.setVisibility(View.VISIBLE);
					tvStop.setVisibility(View.GONE);
				}
			});
			
			// The child fragment manager is used because the pages live inside this dialog's own
			// view.
			FragmentPagerAdapter adapter = new TorrentsDetailsAdapter(getChildFragmentManager(), torrentContainer.ContentName);
			
			ViewPager pager = (ViewPager)view.findViewById(R.id.pager);
	        pager.setAdapter(adapter);
	        
	        TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
	        indicator.setViewPager(pager);
	        
	        TextView dialogTitle = (TextView) view.findViewById(R.id.infoDialogTitle);
	        dialogTitle.setText(torrentContainer.ContentName);

            // The host activity must be the class that provides getGATracker, or this cast throws
            // ClassCastException.
            Tracker tracker = ((MediaGetActivity) getActivity()).getGATracker();
            tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Torrent_Control")
                .setAction("Torrent_Info_Open")
                .build());
            }
		
	}

	/**
	 * Reached through RemoveTorrent.IDestroyParent. It dismisses rather than cancels, so no
	 * onCancel callback runs.
	 */
	@Override
	public void destroy(){
		getDialog().dismiss();
	}
	
	class TorrentsDetailsAdapter extends FragmentPagerAdapter{

		private String tcCName;
		
		public TorrentsDetailsAdapter(FragmentManager fm, String tcCName) {
			super(fm);
			this.tcCName = tcCName;
		}

		@Override
		public Fragment getItem(int position) {
			
			// Positions other than 0 and 1 leave the result null, and getCount keeps the pager
			// within those two.
			Fragment fragment = null;
			
			switch(position){
			case TAB_DETAILS:
				fragment = TorrentInfoDetailsDialogFragment.newInstance(tcCName);
				break;
			case TAB_FILES:
				fragment = TorrentInfoFilesDialogFragment.newInstance(tcCName);
				break;
			}
			
			return fragment;
		}

		
		
		@Override
		public CharSequence getPageTitle(int position) {
			
			// An empty title is the fallback for positions other than the two tabs.
			CharSequence text = "";

			switch(position){
			case TAB_DETAILS:
				text = getActivity().getText(R.string.label_details);
				break;
			case TAB_FILES:
				text = getActivity().getText(R.string.label_files);
				break;
			}
			
			return text;
			
		}

		@Override
		public int getCount() {
			// This must match the number of cases handled in getItem and getPageTitle.
			return 2;
		}

	}
	

	
}
