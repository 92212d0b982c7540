/*
 * Dialog for controlling one torrent, found by name through MediaGetDownloadService. When the view
 * is created it caches an Appodeal ad. If the torrent is missing the dialog cancels; otherwise it
 * wires the buttons, picks Start or Stop from the torrent's state, builds a two-tab ViewPager of
 * details and files pages, and sends an analytics event. Clicks pause or resume the torrent and
 * swap the buttons, or open a file browser or removal dialog through the host activity. Close may
 * show the cached ad before dismissing, and terminate dismisses as well.
 */
package com.obsatec.android.dialogs.info;

import android.app.Activity;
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

import com.appodeal.ads.Appodeal;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obsatec.android.MediaGetActivity;
import com.obsatec.android.R;
import com.obsatec.android.dialogs.DownloadsBrowser;
import com.obsatec.android.dialogs.IDialogHelper;
import com.obsatec.android.dialogs.RemoveTorrent;
import com.obsatec.android.service.MediaGetDownloadService;
import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.obsatec.android.utils.IExterminatus;
import com.viewpagerindicator.TabPageIndicator;

public class TorrentInfoDialog extends DialogFragment implements View.OnClickListener, IExterminatus {

    public static final String TAG = "TorrentInfoDialog";
    private static final String TORRENT_CONTENT_NAME_KEY = "torrent_content_name_key";

    private TextView tvStart;
    private TextView tvStop;

    /**
     * These are the pager positions used by TorrentsDetailsAdapter, whose getCount returns 2 to
     * match.
     */
    public static final int TAB_DETAILS = 0;
    public static final int TAB_FILES = 1;
    private MediaGetTorrentContainer torrentContainer;

    /**
     * The torrent name goes in the arguments so that onViewCreated can look it up again after
     * recreation.
     */
    public static TorrentInfoDialog newInstance(String currentTcName) {
        TorrentInfoDialog f = new TorrentInfoDialog();
        Bundle b = new Bundle();
        b.putString(TORRENT_CONTENT_NAME_KEY, currentTcName);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here rather than in onCreate because getDialog returns the dialog only once it has
        // been created.
        getDialog().getWindow().getAttributes().windowAnimations =
                R.style.MediaGetDialogSlideFromBottomAnimation_Window;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_torrent_info_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // AD
        Appodeal.cache(getActivity(), 1);

        String torrentContentName = getArguments().getString(TORRENT_CONTENT_NAME_KEY);

        torrentContainer = MediaGetDownloadService.getTorrentContainer(torrentContentName);
        // On a miss the dialog cancels and the fields stay null, so none of the click handlers
        // below can be reached.
        if (torrentContainer == null) {
            getDialog().cancel();
        } else {
            tvStart = (TextView) view.findViewById(R.id.tvSTART);
            tvStop = (TextView) view.findViewById(R.id.tvSTOP);

            tvStart.setOnClickListener(this);
            tvStop.setOnClickListener(this);

            view.findViewById(R.id.tvCLOSE).setOnClickListener(this);
            view.findViewById(R.id.tvDELETE).setOnClickListener(this);
            view.findViewById(R.id.btnFilesBrowser).setOnClickListener(this);

            // Start is offered only when State equals 8, and every other state offers Stop.
            if (torrentContainer.State == 8) {
                tvStart.setVisibility(View.VISIBLE);
                tvStop.setVisibility(View.GONE);
            } else {
                tvStart.setVisibility(View.GONE);
                tvStop.setVisibility(View.VISIBLE);
            }

            // Uses the child fragment manager because the pages are nested inside this dialog
            // fragment rather than owned by the activity.
            FragmentPagerAdapter adapter = new TorrentsDetailsAdapter(getChildFragmentManager(),
                    torrentContainer.ContentName);

            ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
            pager.setAdapter(adapter);

            TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
            indicator.setViewPager(pager);

            TextView dialogTitle = (TextView) view.findViewById(R.id.infoDialogTitle);
            dialogTitle.setText(torrentContainer.ContentName);

            // Google Analytics
            Tracker tracker = ((MediaGetActivity) getActivity()).getGATracker();
            // The cast above assumes the host is a MediaGetActivity; any other host would throw
            // ClassCastException before this event is sent.
            tracker.send(new HitBuilders.EventBuilder().setCategory("Torrent_Control").setAction("Torrent_Info_Open")
                    .build());

        }

    }

    @Override
    public void onClick(View v) {
        // Any view id not listed here is ignored.
        switch (v.getId()) {
            case R.id.btnFilesBrowser:
                btnFileBrowserClickHandler();
                break;
            case R.id.tvSTART:
                btnStartClickHandler();
                break;
            case R.id.tvSTOP:
                btnStopClickHandler();
                break;
            case R.id.tvDELETE:
                btnDeleteClickHandler();
                break;
            case R.id.tvCLOSE:
                btnCloseClickHandler();
                break;
        }
    }

    /**
     * Swaps the buttons right after the call, without reading State again.
     */
    private void btnStopClickHandler() {
        torrentContainer.Pause(false);
        tvStart.setVisibility(View.VISIBLE);
        tvStop.setVisibility(View.GONE);
    }

    private void btnStartClickHandler() {
        torrentContainer.Resume();
        tvStart.setVisibility(View.GONE);
        tvStop.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the container's parallel arrays of file names, downloaded sizes and total sizes to the
     * browser.
     */
    private void btnFileBrowserClickHandler() {
        DownloadsBrowser dailog = DownloadsBrowser.newInstance(torrentContainer.ContentName, torrentContainer.SavePath,
                torrentContainer.filesNames, torrentContainer.filesDownloadedSizes, torrentContainer.filesTotalSizes);
        showDialog(dailog, "DownloadsBrowser");
    }

    /**
     * Passes TAG so the removal dialog receives this dialog's tag along with the torrent's Name
     * and ContentName.
     */
    private void btnDeleteClickHandler() {
        RemoveTorrent dailog = RemoveTorrent.newInstance(TAG, torrentContainer.Name, torrentContainer.ContentName);
        showDialog(dailog, "RemoveTorrent");
    }

    /**
     * dismissAllowingStateLoss also works after the host has saved its state, where a plain
     * dismiss would throw.
     */
    private void btnCloseClickHandler() {
        if (MediaGetActivity.checkAdDay(getActivity())) {
            Appodeal.show(getActivity(), 1);
        }
        this.dismissAllowingStateLoss();
    }

    class TorrentsDetailsAdapter extends FragmentPagerAdapter {
        private String tcCName;

        public TorrentsDetailsAdapter(FragmentManager fm, String TCContentName) {
            super(fm);
            tcCName = TCContentName;
        }

        /**
         * Returns null for any position other than the two tabs, but getCount limits the pager to
         * positions 0 and 1.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case TAB_DETAILS:
                    fragment = TorrentInfoDialogDetails.newInstance(tcCName);
                    break;
                case TAB_FILES:
                    fragment = TorrentInfoDialogFiles.newInstance(tcCName);
                    break;
            }
            return fragment;
        }

        /**
         * Any other position gets an empty title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence cs = "";
            switch (position) {
                case TAB_DETAILS:
                    cs = getActivity().getText(R.string.label_details);
                    break;
                case TAB_FILES:
                    cs = getActivity().getText(R.string.label_files);
                    break;
            }
            return cs;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * If the host activity does not implement IDialogHelper, the dialog is silently not shown.
     */
    private void showDialog(DialogFragment df, String tag) {
        Activity act = getActivity();
        if (act instanceof IDialogHelper) {
            ((IDialogHelper) act).showDialog(df, tag);
        }
    }

    /**
     * Uses the same state-loss-tolerant dismissal as the close button.
     */
    @Override
    public void terminate() {
        this.dismissAllowingStateLoss();
    }

}
