/*
 * Shows one torrent's live statistics (upload and download rates, save path, completion, time
 * left, sizes, and peer and seed counts) in a tab page. The torrent name travels in the argument
 * bundle. onViewCreated resolves it through DownloadService once, caches the text views, and then
 * starts a runnable. The runnable calls refresh and reposts itself every refreshTime milliseconds
 * on the fragment's handler until onDestroy removes it. refresh reads the container's fields
 * afresh on each pass, so the page shows whatever values the container holds at that moment.
 */
package com.obsatec.android.dialogs.info;

import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsatec.android.R;
import com.obsatec.android.file.StorageOptions;
import com.obsatec.android.service.DownloadService;
import com.obsatec.android.torrents.TorrentContainer;
import com.obsatec.android.utils.Utils;

public class TorrentInfoDetailsDialogFragment extends Fragment {


	public static final String TORRENT_CONTAINER = "torrentContainer";
	/**
	 * Delay between refreshes in milliseconds. It is also the delay before the first refresh, so
	 * values first appear one second after the view is made.
	 */
	private static final int refreshTime = 1000;
	private TextView tcInfoUp,
		tcInfoDl ,
		tcInfoPath,
		tcInfoPercCompl,
		tcInfoTimeLeft,
		tcInfoTotalSize,
		tcInfoLoaded,
		tcInfoUpLoaded,
		tcInfoPeers,
		tcInfoSeeds;

	private TorrentContainer torrentContainer;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, and the
     * refresh runnable runs on that thread.
     */
    private Handler handler = new Handler();

	/**
	 * The torrent is looked up by the given name when the view is created, so the name must be one
	 * that DownloadService.getTorrentContainer resolves.
	 */
	public static Fragment newInstance(String mgtcCName){
		TorrentInfoDetailsDialogFragment f = new TorrentInfoDetailsDialogFragment();

		Bundle b = new Bundle();
		b.putString(TORRENT_CONTAINER, mgtcCName);
		f.setArguments(b);

		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		return inflater.inflate(R.layout.dialog_torrent_info_details, container, false);
	}
	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState){
        
		super.onViewCreated(view, savedInstanceState);
		
	    String torrentConrentName = getArguments().getString(TORRENT_CONTAINER);
	    torrentContainer = DownloadService.getTorrentContainer(torrentConrentName);
        
	    tcInfoUp = (TextView) view.findViewById(R.id.tcInfoUp);
		tcInfoDl = (TextView) view.findViewById(R.id.tcInfoDl);
		tcInfoPath = (TextView) view.findViewById(R.id.tcInfoPath);
		tcInfoPercCompl = (TextView) view.findViewById(R.id.tcInfoPercCompl);
		tcInfoTimeLeft = (TextView) view.findViewById(R.id.tcInfoTimeLeft);
		tcInfoTotalSize = (TextView) view.findViewById(R.id.tcInfoTotalSize);
		tcInfoLoaded = (TextView) view.findViewById(R.id.tcInfoLoaded);
		tcInfoUpLoaded =(TextView) view.findViewById(R.id.tcInfoUpLoaded);
		tcInfoPeers = (TextView) view.findViewById(R.id.tcPeersCount);
		tcInfoSeeds = (TextView) view.findViewById(R.id.tcSeedsCount);
		

        // The first refresh is delayed rather than posted at once, so for the first second the
        // fields show whatever the layout gives them.
        handler.postDelayed(runnable, refreshTime);


	}

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            refresh();
            // Reposting this same runnable keeps the loop going. removeCallbacks in onDestroy
            // needs this identical instance to stop it.
            handler.postDelayed(this, refreshTime);
        }
    };

	private void refresh(){
		tcInfoUp.setText(StorageOptions.calculateSize(getActivity(), torrentContainer.UploadRate) +
                getActivity().getText(R.string.label_per_second));
		tcInfoDl.setText(StorageOptions.calculateSize(getActivity(), torrentContainer.DownloadRate) +
                getActivity().getText(R.string.label_per_second));
		tcInfoPath.setText(torrentContainer.SavePath);
		// Completion uses float division and then truncates. For example, 250 of 1000 bytes gives
		// 0.25 * 100 = 25, shown as "25%", and 999 of 1000 gives 99.9, shown as "99%".
		tcInfoPercCompl.setText((int)(((float)torrentContainer.ActualDownloadingSize / 
				torrentContainer.ActualTotalSize) * 100.0) + "%");
		
		// The bytes still to fetch and the current download rate go to Utils.calculateElapsedTime,
		// whose result becomes the time-left text.
		tcInfoTimeLeft.setText(Utils.calculateElapsedTime(torrentContainer.ActualTotalSize - 
				torrentContainer.ActualDownloadingSize, torrentContainer.DownloadRate));
		tcInfoTotalSize.setText(StorageOptions.calculateSize(getActivity(), torrentContainer.ActualTotalSize));
		tcInfoLoaded.setText(StorageOptions.calculateSize(getActivity(), torrentContainer.ActualDownloadingSize));
		tcInfoUpLoaded.setText(StorageOptions.calculateSize(getActivity(), torrentContainer.UploadedSize));
		// Appending an empty string turns the truncated int count into text. A bare int passed to
		// setText would be read as a resource id.
		tcInfoPeers.setText((int) torrentContainer.numPeers + "");
		tcInfoSeeds.setText((int) torrentContainer.numSeeds + "");
	}

    @Override
    public void onDestroy(){
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }
	
}
