/*
 * Hosts the add-torrent dialog: it parses the torrent file named in its arguments into a
 * TorrentInfo and shows it in a two-tab pager, details then files. On OK it validates the torrent
 * and passes it to the download service. It acts as IAddTorrent for both tabs: they read the same
 * TorrentInfo through getTorrentInfo, and the files tab calls refreshDetails to redraw the details
 * tab. The TorrentInfo and the destroy callback are static, so a newer dialog replaces them for
 * every instance. Analytics events are sent on open and on add, labelled by the add type.
 */
package com.obsatec.android.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obsatec.android.MediaGetActivity;
import com.obsatec.android.R;
import com.obsatec.android.file.StorageOptions;
import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.service.MediaGetDownloadService;
import com.obsatec.android.service.TorrentInfo;
import com.obsatec.android.utils.IAddTorrent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class AddTorrentNextDialogFragment extends DialogFragment implements IAddTorrent {
	private final static String TORRENT_FILE_PATH_KEY = "torrent_file_path_key";
	private final static String TORRENT_ADD_TYPE_KEY = "dialog_add_type_key";

	/**
	 * Static; assigned in onViewCreated and read by both tabs through getTorrentInfo and by the OK
	 * handler.
	 */
	private static TorrentInfo torrentInfo;
	private TextView tvOk;

	/**
	 * Optional callback run after a successful add. The two-argument newInstance resets it to
	 * null, so a callback from an earlier dialog is not run.
	 */
	private static RemoveTorrent.IDestroyParent iDestroyer = null;
	private ArrayList<Fragment> torrentFilesAndDetails;

	/**
	 * Each constant maps to one analytics label in getAddType.
	 */
	public enum AddType {
		TORRENT_ADD_TYPE_FILE_OUT,
		TORRENT_ADD_TYPE_FILE_IN,
		TORRENT_ADD_TYPE_MAGNET_OUT,
		TORRENT_ADD_TYPE_MAGNET_IN,
		TORRENT_ADD_TYPE_URL_OUT,
		TORRENT_ADD_TYPE_URL_OUT_BUBBLESMEDIA,
		TORRENT_ADD_TYPE_URL_IN
	}

	/**
	 * The file path and add type go into the arguments bundle, while the callback is kept in the
	 * static field.
	 */
	public static DialogFragment newInstance(String filePath, AddType addType, RemoveTorrent.IDestroyParent destroier) {
		AddTorrentNextDialogFragment.iDestroyer = destroier;

		AddTorrentNextDialogFragment f = new AddTorrentNextDialogFragment();

		Bundle args = new Bundle();
		args.putString(TORRENT_FILE_PATH_KEY, filePath);
		args.putSerializable(TORRENT_ADD_TYPE_KEY, addType);
		f.setArguments(args);

		return f;
	}

	public static DialogFragment newInstance(String filePath, AddType addType) {
		AddTorrentNextDialogFragment.iDestroyer = null;

		AddTorrentNextDialogFragment f = new AddTorrentNextDialogFragment();

		Bundle args = new Bundle();
		args.putString(TORRENT_FILE_PATH_KEY, filePath);
		args.putSerializable(TORRENT_ADD_TYPE_KEY, addType);
		f.setArguments(args);

		return f;
	}

	public AddTorrentNextDialogFragment() {

	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);

		// Set here rather than in onCreate, because the dialog window exists only after the dialog
		// has been created.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.MediaGetDialogSlideFromTopAnimation_Window;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_add_torrent_next, null);
		return view;
	}	  
	
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Caches an ad ahead of time for the Appodeal.show call in the OK handler.
        Appodeal.cache(getActivity(), 1);

		AddType type = (AddType) getArguments().getSerializable(TORRENT_ADD_TYPE_KEY);
		// Final so the OK listener can send it with the add. It is an empty string when the type
		// matches no case.
		final String strType = getAddType(type);


		// The cast requires the host activity to be a MediaGetActivity.
		Tracker tracker = ((MediaGetActivity) getActivity()).getGATracker();
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory("Download_Actions")
				.setAction("Torrent_Opened")
				.setLabel(strType)
				.build());

        // Parsed again on each view creation; the result may be null, and both tabs and the OK
        // handler check for that.
        torrentInfo = MediaGetActivity.createTorrentInfoByTorrentFile(getArguments().getString(TORRENT_FILE_PATH_KEY));

		// Order matters: index 0 is the details tab and index 1 the files tab. getPageTitle and
		// the cast in refreshDetails depend on that order.
		torrentFilesAndDetails = new ArrayList<Fragment>();
		torrentFilesAndDetails.add(AddTorrentNextDetailsDialogFragment.newInstance(this));
		torrentFilesAndDetails.add(AddTorrentNextFilesDialogFragment.newInstance(this));

		TextView tvCancel =(TextView)v.findViewById(R.id.tvCancel); 
        tvCancel.setOnClickListener(new View.OnClickListener() 
        { 
           @Override 
           public void onClick(View v) { 
                getDialog().cancel();            
           } 
        });

        tvOk = (TextView)v.findViewById(R.id.tvOK);
        tvOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

				// Duplicates are detected by content name only, and this check is skipped when the
				// name is unknown.
				if (torrentInfo != null && torrentInfo.contentName != null) {
					if (MediaGetDownloadService.newIsTorrentInList(torrentInfo.contentName)) {
						Toast.makeText(getActivity(),
								R.string.toast_error_dublicate_torrent_content,
								Toast.LENGTH_LONG).show();
						return;
					}
				}

				// checkAvailableSpace returns false for a null torrentInfo, so the dereferences
				// below run only when it is non-null. It shows its own toast on failure.
				if (!checkAvailableSpace(getActivity(), torrentInfo))
					return;

				// selectedFilesCount holds the value last computed by updateFilesInfo on the files
				// tab.
				if (torrentInfo.selectedFilesCount == 0) {
					Toast.makeText(
							getActivity(),
							R.string.toast_error_no_selected_files,
							Toast.LENGTH_LONG).show();
					return;
				}

				// Builds one priority byte per file, in file order: 1 if selected, 0 if not. For
				// example, three files with the second unchecked give {1, 0, 1}.
				torrentInfo.prioritys = new byte[torrentInfo.files.size()];
				for (int i = 0; i < torrentInfo.files.size(); i++) {
					torrentInfo.prioritys[i] = (byte) (torrentInfo.files.get(i).isSelected == true ? 1 : 0);
				}

				MediaGetDownloadService.AddTorrent(
						torrentInfo.torrentFile,
						0,
						0L,
						1,
						torrentInfo.savePath,
						torrentInfo.prioritys,
						0,
						strType
				);


				Tracker tracker = ((MediaGetActivity) getActivity()).getGATracker();
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Download_Actions")
						.setAction("Torrent_Added")
						.setLabel(strType)
						.build());

				// The toast text is the localized prefix followed directly by the content name.
				String msg = getResources().getString(R.string.toast_silent_added_torrent);
				msg += torrentInfo.contentName;

                Toast.makeText(getActivity(),
						msg,
						Toast.LENGTH_LONG).show();

				if (MediaGetActivity.checkAdDay(getActivity())) {
					Appodeal.show(getActivity(), 1);
				}

                // The caller's destroy callback runs before this dialog is dismissed.
                if (iDestroyer != null) {
                	iDestroyer.destroy();
                }

                getDialog().dismiss();
            }
        });


        FragmentPagerAdapter adapter = new TorrentsDetailsAdapter(getChildFragmentManager());

        ViewPager pager = (ViewPager)v.findViewById(R.id.pager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator)v.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
    }

    /**
     * Maps the add type to the label sent with both analytics events.
     */
    private String getAddType(AddType type) {
		String strType = "";
		switch (type) {
			case TORRENT_ADD_TYPE_FILE_OUT:
				strType = "OutsideApp_FromNotification";
				break;
			case TORRENT_ADD_TYPE_FILE_IN:
				strType = "InApp_FromLocalStorage";
				break;
			case TORRENT_ADD_TYPE_MAGNET_OUT:
				strType = "FromBrowser_Magnet";
				break;
			case TORRENT_ADD_TYPE_MAGNET_IN:
				strType = "InApp_FromMagnet";
				break;
			case TORRENT_ADD_TYPE_URL_OUT:
				strType = "FromBrowser_TorrentLink";
				break;
			case TORRENT_ADD_TYPE_URL_OUT_BUBBLESMEDIA:
				strType = "FromBrowser_Bubblesmedia";
				break;
			case TORRENT_ADD_TYPE_URL_IN:
				strType = "InApp_FromURL";
				break;
			default:
				break;
		}
		return strType;
	}

    /**
     * Static so the details tab can reuse it. It returns true only when selectedSize is strictly
     * less than the free bytes at the checked path, so equal counts as too little. For example,
     * 500 selected against 500 free gives false. Every false result shows the not-enough-space
     * toast.
     */
    public static boolean checkAvailableSpace(Context context, TorrentInfo torrentInfo) {
        boolean result = false;

        if (torrentInfo == null) {
            Toast.makeText(context,
                    R.string.toast_error_not_enough_space,
                    Toast.LENGTH_LONG).show();
            return result;
        }

        // Prefers the torrent's own save path when it is set and non-empty; otherwise it falls
        // back to the preferred path.
        String checkPath = null;
        if (torrentInfo.savePath != null && !torrentInfo.savePath.isEmpty())
            checkPath = torrentInfo.savePath;
        else
            checkPath = MediaGetPreferences.GetTorrentSavePath();
        if (torrentInfo.selectedSize >= StorageOptions.getFreeSpaceByPathInBytes(context, checkPath)) {
            Toast.makeText(context,
                    R.string.toast_error_not_enough_space,
                    Toast.LENGTH_LONG).show();
            return result;
        }
        result = true;

        return result;
    }

	@Override
	public TorrentInfo getTorrentInfo() {
		return torrentInfo;
	}

    /**
     * Inner class rather than static, so getItem can read the dialog's fragment list.
     */
    class TorrentsDetailsAdapter extends FragmentPagerAdapter {

        public TorrentsDetailsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getActivity().getText(R.string.label_details);
                case 1:
                    return getActivity().getText(R.string.label_files);
                default:
                    return "";
            }
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the two fragments added in onViewCreated.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return torrentFilesAndDetails.get(position);
        }
    }

	@Override
	public void refreshDetails() {
        // Relies on index 0 being the details fragment.
        AddTorrentNextDetailsDialogFragment tdd = (AddTorrentNextDetailsDialogFragment) torrentFilesAndDetails.get(0);
        tdd.update();
	}

}
