/*
 * Fragment page that shows live statistics for one torrent, looked up by name through
 * DownloadService. newInstance puts the name in the arguments. onViewCreated resolves the
 * container, binds the text views and starts a Handler loop; the loop calls refresh once a second
 * and reposts itself until onDestroy removes it. Each refresh rewrites upload and download rates,
 * save path, percent complete, time left, sizes, and peer and seed counts.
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

public class TorrentInfoDialogDetails extends Fragment {

	public final static String TORRENT_CONTAINER = "torrentContainer";

	private TextView tcInfoUp;
	private TextView tcInfoDl;
	private TextView tcInfoPath;
	private TextView tcInfoPercCompl;
	private TextView tcInfoTimeLeft;
	private TextView tcInfoTotalSize;
	private TextView tcInfoLoaded;
	private TextView tcInfoUpLoaded;
	private TextView tcInfoPeers;
	private TextView tcInfoSeeds;

	private TorrentContainer torrentContainer;
	/**
	 * Created without a Looper argument, so it uses the looper of the thread that constructs the
	 * fragment, and refresh runs there.
	 */
	private Handler handler = new Handler();

	private static final int refreshTime = 1000;

	/**
	 * Reposts itself after every run, which gives one refresh per refreshTime milliseconds until
	 * removeCallbacks stops it.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			refresh();
			handler.postDelayed(this, refreshTime);
		}
	};

	
	/**
	 * The name travels in the arguments bundle so that it is still available if the system
	 * recreates the fragment.
	 */
	public static Fragment newInstance(String mgtcCName) {
		TorrentInfoDialogDetails f = new TorrentInfoDialogDetails();
		Bundle b = new Bundle();
		b.putString(TORRENT_CONTAINER, mgtcCName);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_torrent_info_details, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		String torrentConrentName = getArguments().getString(TORRENT_CONTAINER);
		// Resolved only once. If it is null, refresh returns early on every tick while the loop
		// keeps running.
		torrentContainer = DownloadService.getTorrentContainer(torrentConrentName);
		
		tcInfoUp = (TextView) view.findViewById(R.id.tcInfoUp);
		tcInfoDl = (TextView) view.findViewById(R.id.tcInfoDl);
		tcInfoPath = (TextView) view.findViewById(R.id.tcInfoPath);
		tcInfoPercCompl = (TextView) view.findViewById(R.id.tcInfoPercCompl);
		tcInfoTimeLeft = (TextView) view.findViewById(R.id.tcInfoTimeLeft);
		tcInfoTotalSize = (TextView) view.findViewById(R.id.tcInfoTotalSize);
		tcInfoLoaded = (TextView) view.findViewById(R.id.tcInfoLoaded);
		tcInfoUpLoaded = (TextView) view.findViewById(R.id.tcInfoUpLoaded);
		tcInfoPeers = (TextView) view.findViewById(R.id.tcPeersCount);
		tcInfoSeeds = (TextView) view.findViewById(R.id.tcSeedsCount);
		
		// The first refresh comes after one second, so until then the views show their layout
		// defaults.
		handler.postDelayed(runnable, refreshTime);
	}


	private void refresh() {
		if (torrentContainer == null) return;
		tcInfoUp.setText(StorageOptions.calculateSize(getActivity(), torrentContainer.UploadRate)
				+ getActivity().getText(R.string.label_per_second));
		tcInfoDl.setText(StorageOptions.calculateSize(getActivity(), torrentContainer.DownloadRate)
				+ getActivity().getText(R.string.label_per_second));
		tcInfoPath.setText(torrentContainer.SavePath);
		// The float cast forces real division, and the int cast truncates: 512 of 2048 gives 0.25
		// × 100, shown as "25%", and 99.9 shows as "99%". A zero total with nothing downloaded
		// gives NaN, which the int cast turns into 0.
		tcInfoPercCompl.setText(((int) ((float) torrentContainer.ActualDownloadingSize / torrentContainer.ActualTotalSize * 100.0))
				+ "%");
		// Passes the bytes still missing (total minus downloaded) together with the current
		// download rate.
		tcInfoTimeLeft.setText(Utils.calculateElapsedTime(torrentContainer.ActualTotalSize - torrentContainer.ActualDownloadingSize, torrentContainer.DownloadRate));
		tcInfoTotalSize.setText(StorageOptions.calculateSize(getActivity(), torrentContainer.ActualTotalSize));
		tcInfoLoaded.setText(StorageOptions.calculateSize(getActivity(), torrentContainer.ActualDownloadingSize));
		tcInfoUpLoaded.setText(StorageOptions.calculateSize(getActivity(), torrentContainer.UploadedSize));
		// The int cast drops any fraction before the count is concatenated into text.
		tcInfoPeers.setText("" + (int)torrentContainer.numPeers);
		tcInfoSeeds.setText("" + (int)torrentContainer.numSeeds);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the callback ends the refresh loop; otherwise the Handler would keep posting a
		// runnable that holds this fragment.
		handler.removeCallbacks(runnable);
	}
}
