/*
 * Previews a parsed torrent file and lets the user pick files and a save path before the torrent
 * is queued in the download service. newInstance stores the file path, the add type and the tag of
 * a fragment to notify as arguments. onViewCreated then parses the file into torrentInfo and hosts
 * a details page and a files page in a tabbed pager. Those pages and the save-path chooser change
 * the shared torrentInfo through the IAddTorrent and IOnTorrentSavePathSelectedListener callbacks,
 * and each callback ends with an UPDATE_TORRENT_INFO broadcast so the pages reload. OK runs the
 * duplicate, space and selection checks, then adds the torrent, logs analytics, may show an ad,
 * notifies the tagged fragment and dismisses.
 */
package com.obsatec.android.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obsatec.android.MediaGetActivity;
import com.obsatec.android.R;
import com.obsatec.android.service.MediaGetDownloadService;
import com.obsatec.android.service.TorrentInfo;
import com.obsatec.android.utils.IExterminatus;
import com.obsatec.android.utils.IOnTorrentSavePathSelectedListener;
import com.obsatec.android.utils.Utils;
import com.viewpagerindicator.TabPageIndicator;

public class AddTorrentDialog extends DialogFragment implements View.OnClickListener, IAddTorrent,IOnTorrentSavePathSelectedListener {
    public static final String TAG = "AddTorrentDialog";

    /**
     * Broadcast action sent after every change to torrentInfo; the child pages listen for it while
     * they are resumed.
     */
    public static final String UPDATE_TORRENT_INFO = "update.torrent.info";
    private static final String TORRENT_FILE_PATH_KEY = "torrent_file_path_key";
    private static final String TORRENT_ADD_TYPE_KEY = "dialog_add_type_key";

    /**
     * Shared state for the whole dialog: the child pages read it through getTorrentInfo, and the
     * selection and save-path callbacks write into it.
     */
    private TorrentInfo torrentInfo;
    /**
     * Analytics label produced by getAddType; it is sent with the opened and added events and also
     * passed to AddTorrent.
     */
    private String torrentAddType;


    /**
     * sFragmentTag names a fragment in the same FragmentManager, which gets terminate() after a
     * successful add; the AddType travels as a Serializable argument.
     */
    public static AddTorrentDialog newInstance(String sFragmentTag, String torrentFilePath,AddType mAddType){
        AddTorrentDialog dialog = new AddTorrentDialog();
        Bundle args = new Bundle();
        args.putString(TORRENT_FILE_PATH_KEY, torrentFilePath);
        args.putSerializable(TORRENT_ADD_TYPE_KEY,mAddType);
        args.putString("parent.fragment.tag",sFragmentTag);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the dialog and its window exist, and gives the window the slide-from-top enter
        // and exit animation.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.MediaGetDialogSlideFromTopAnimation_Window;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_add_torrent_next, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pre-loads an ad using the same type argument that btnOkClickHandler later passes to
        // Appodeal.show.
        Appodeal.cache(getActivity(), 1);

        view.findViewById(R.id.tvOK).setOnClickListener(this);
        view.findViewById(R.id.tvCancel).setOnClickListener(this);

        // The AddType argument must not be null, because getAddType switches on it and a switch on
        // a null enum throws NullPointerException.
        AddType at = (AddType) getArguments().getSerializable(TORRENT_ADD_TYPE_KEY);
        torrentAddType = getAddType(at);

        // Parsed before the pager is attached, so the child pages see this object when they call
        // getTorrentInfo.
        torrentInfo = MediaGetActivity.createTorrentInfoByTorrentFile(getArguments().getString(TORRENT_FILE_PATH_KEY));
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager makes getParentFragment in each page return this dialog,
        // which the pages cast to IAddTorrent.
        AddTorrentPagerAdapter mAdapter = new AddTorrentPagerAdapter(getChildFragmentManager());
        pager.setAdapter(mAdapter);
        TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        // The indicator builds its tabs from the adapter's getPageTitle.
        indicator.setViewPager(pager);

        Tracker mGatracker = ((MediaGetActivity)getActivity()).getGATracker();
        mGatracker.send(new HitBuilders.EventBuilder().setCategory("Download_Actions").setAction("Torrent_Opened").setLabel(torrentAddType).build());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                btnCancelClickHandler();
                break;
            case R.id.tvOK:
                btnOkClickHandler();
                break;
        }
    }

    private void btnCancelClickHandler(){
        dismissAllowingStateLoss();
    }

    private void btnOkClickHandler(){
        // The duplicate check matches on content name only, and it is skipped when torrentInfo or
        // its name is null.
        if ((torrentInfo != null) && (torrentInfo.contentName != null) && MediaGetDownloadService.newIsTorrentInList(torrentInfo.contentName)){
            Toast.makeText(getContext(), R.string.toast_error_dublicate_torrent_content, Toast.LENGTH_LONG).show();
            return;
        }
        // The checks run in a fixed order: duplicate first, then free space, then at least one
        // selected file, and each failure shows its own toast without dismissing.
        if(Utils.checkAvailableSpace(torrentInfo)){
            if (torrentInfo.selectedFilesCount != 0) {
                // One priority byte per file: 1 for selected, 0 otherwise. For example, three
                // files with only the second selected give {0, 1, 0}.
                torrentInfo.prioritys = new byte[torrentInfo.files.size()];
                for (int j = 0; j < torrentInfo.files.size(); j++) {
                    torrentInfo.prioritys[j] = (byte) (torrentInfo.files.get(j).isSelected() ? 1 : 0);
                }
                MediaGetDownloadService.AddTorrent(torrentInfo.torrentFile, 0, 0, 1, torrentInfo.savePath, torrentInfo.prioritys, 0, torrentAddType);
                Tracker mGatracker2 = ((MediaGetActivity)getActivity()).getGATracker();
                mGatracker2.send(new HitBuilders.EventBuilder().setCategory("Download_Actions").setAction("Torrent_Added").setLabel(torrentAddType).build());

                String toast = getResources().getString(R.string.toast_silent_added_torrent);
                // The toast text is the resource prefix followed directly by the content name.
                toast += torrentInfo.contentName;
                Toast.makeText(getActivity(),toast, Toast.LENGTH_LONG).show();

                if (MediaGetActivity.checkAdDay(getContext())){
                    Appodeal.show(getActivity(), 1);
                }

                // If no fragment carries this tag, f is null, the instanceof test fails and
                // nothing is terminated.
                String sFragmentTag = getArguments().getString("parent.fragment.tag",null);
                Fragment f = getFragmentManager().findFragmentByTag(sFragmentTag);
                if (f instanceof IExterminatus){
                    ((IExterminatus) f).terminate();
                }
                // dismissAllowingStateLoss lets the dismiss go through even if the activity's
                // state has already been saved.
                dismissAllowingStateLoss();
            }else{
                Toast.makeText(getContext(), R.string.toast_error_no_selected_files, Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(getContext(), R.string.toast_error_not_enough_space, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void selectAll(boolean isSelect) {
        // Loops up to totalFilesCount, so files must hold at least that many entries.
        for (int i =0; i<torrentInfo.totalFilesCount;i++){
            torrentInfo.files.get(i).setSelected(isSelect);
        }
        torrentInfo.updateFilesInfo();
        // No receiver is targeted; every registered page with this action reloads from
        // torrentInfo.
        Intent brIntent = new Intent(UPDATE_TORRENT_INFO);
        getActivity().sendBroadcast(brIntent);
    }

    @Override
    public void changeFile(int pos,boolean isSelect) {
        torrentInfo.files.get(pos).setSelected(isSelect);
        // Both this path and selectAll call updateFilesInfo to recompute the selected count and
        // size.
        torrentInfo.updateFilesInfo();
        Intent brIntent = new Intent(UPDATE_TORRENT_INFO);
        getActivity().sendBroadcast(brIntent);
    }

    @Override
    public TorrentInfo getTorrentInfo() {
        // Callers never get null; when parsing failed they receive a fresh empty TorrentInfo, and
        // any changes made to it are not kept.
        return torrentInfo != null ? torrentInfo : new TorrentInfo();
    }

    @Override
    public void setSavePath(String path) {
        // Ignored when the torrent file could not be parsed, because torrentInfo is then null.
        if (this.torrentInfo != null) {
            this.torrentInfo.savePath = path;
        }
        Log.d("ASDASD","new path set: "+path);
        // The broadcast goes out even when the path was ignored, so the pages still redraw.
        Intent broadcast = new Intent(UPDATE_TORRENT_INFO);
        getActivity().sendBroadcast(broadcast);
    }

    /**
     * Two fixed pages, details at 0 and files at 1; the state adapter may drop and rebuild page
     * fragments, which then reload from the dialog.
     */
    private class AddTorrentPagerAdapter extends FragmentStatePagerAdapter{
        public static final int FILES = 1;
        public static final int DETAILS = 0;
        public static final int COUNT = 2;

        public AddTorrentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f;
            switch (position){
                case FILES:
                    f = AddTorrentDialogFiles.newInstance();
                    break;
                case DETAILS:
                // Any position other than FILES falls through to the details page.
                default :
                    f = AddTorrentDialogDetails.newInstance();
                    break;
            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String s;
            switch (position){
                case FILES:
                    s = AddTorrentDialog.this.getString(R.string.label_files);
                    break;
                // Like getItem, an unknown position is treated as DETAILS.
                default:
                case DETAILS:
                    s = AddTorrentDialog.this.getString(R.string.label_details);
                    break;
            }
            return s;
        }

        @Override
        public int getCount() {
            return COUNT;
        }
    }

    public enum AddType{
        TORRENT_ADD_TYPE_FILE_OUT,
        TORRENT_ADD_TYPE_FILE_IN,

        TORRENT_ADD_TYPE_MAGNET_OUT,
        TORRENT_ADD_TYPE_MAGNET_IN,

        TORRENT_ADD_TYPE_URL_OUT,
        TORRENT_ADD_TYPE_URL_OUT_BUBBLESMEDIA,
        TORRENT_ADD_TYPE_URL_IN
    }

    /**
     * Maps each add source to its analytics label; the switch covers all seven constants, and the
     * empty-string default would remain only for an unmatched value.
     */
    private String getAddType(AddType at){
        String value = "";
        switch (at){
            case TORRENT_ADD_TYPE_FILE_OUT:
                value = "OutsideApp_FromNotification";
                break;
            case TORRENT_ADD_TYPE_FILE_IN:
                value = "InApp_FromLocalStorage";
                break;
            case TORRENT_ADD_TYPE_MAGNET_OUT:
                value = "FromBrowser_Magnet";
                break;
            case TORRENT_ADD_TYPE_MAGNET_IN:
                value = "InApp_FromMagnet";
                break;
            case TORRENT_ADD_TYPE_URL_OUT:
                value = "FromBrowser_TorrentLink";
                break;
            case TORRENT_ADD_TYPE_URL_IN:
                value = "InApp_FromURL";
                break;
            case TORRENT_ADD_TYPE_URL_OUT_BUBBLESMEDIA:
                value = "FromBrowser_Bubblesmedia";
                break;
        }
        return value;
    }
}
