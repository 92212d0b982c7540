/*
 * Lists torrents and video downloads for one tab, optionally filtered by TabType, and hosts the
 * flows for adding a torrent from a file, a link or a created torrent. setData merges
 * TorrentDataHolder and YoutubeDataHolder entries from TorrentHelper and YoutubeService into one
 * list. It either rebinds rows in place or replaces the adapter data, and runs on view creation,
 * on resume, on each non-null service broadcast while started, and when action mode ends. The add
 * flows go through startActivityForResult, and their parameters are posted as a sticky event. Long
 * clicks start a contextual action mode whose delete and share items act on ids read from
 * SelectedUtils.
 */
package com.obsatec.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatec.android.AddTorrentActivity;
import com.obsatec.android.CreateTorrentActivity;
import com.obsatec.android.DetailTorrentActivity;
import com.obsatec.android.R;
import com.obsatec.android.activity.AppActivity;
import com.obsatec.android.activity.SelectTorrentFileActivity;
import com.obsatec.android.adapters.RecyclerViewAdapter2;
import com.obsatec.android.adapters.TorrentListItem;
import com.obsatec.android.core.AddTorrentParams;
import com.obsatec.android.core.TorrentHelper;
import com.obsatec.android.core.TorrentStateCode;
import com.obsatec.android.core.sorting.TorrentSortingComparator;
import com.obsatec.android.core.storage.TorrentStorage;
import com.obsatec.android.customviews.EmptyRecyclerView;
import com.obsatec.android.data_holder.TorrentDataHolder;
import com.obsatec.android.data_holder.YoutubeDataHolder;
import com.obsatec.android.dialogs.BaseAlertDialog;
import com.obsatec.android.dialogs.filemanager.FileManagerConfig;
import com.obsatec.android.receivers.TorrentTaskServiceReceiver;
import com.obsatec.android.services.YoutubeService;
import com.obsatec.android.utils.AppSettings;
import com.obsatec.android.utils.Event;
import com.obsatec.android.utils.Json;
import com.obsatec.android.utils.SelectedUtils;
import com.obsatec.android.utils.ShareUtils;
import com.obsatec.android.utils.Utils;
import com.obsatec.android.view.TorrentViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class TorrentsFragment extends AppFragment implements TorrentViewHolder.Delegate,
                                                             BaseAlertDialog.OnClickListener,
                                                             BaseAlertDialog.OnDialogShowListener {

    /**
     * These request codes tell apart the results handled in onActivityResult; ADD and CREATE share
     * one branch, and the code picks which activity's result to read.
     */
    private static final int TORRENT_FILE_REQUEST = 2;
    private static final int CREATE_TORRENT_REQUEST = 3;
    private static final int ADD_TORRENT_REQUEST = 1002;

    private View emptyView;
    private EmptyRecyclerView recyclerView;
    /**
     * Created with the fragment instance, not the view, so setData can compare freshly built data
     * against the list from the previous call.
     */
    private final RecyclerViewAdapter2 adapter = new RecyclerViewAdapter2();
    private final ActionModeCallback actionModeCallback = new ActionModeCallback();

    /**
     * Null means no filtering: both sort methods keep every item.
     */
    private TorrentsListFragment.TabType tabType;

    /**
     * tabType is set on the instance and also kept in arguments, so a recreated fragment restores
     * it.
     */
    public static TorrentsFragment create(TorrentsListFragment.TabType tabType) {
        TorrentsFragment fragment = new TorrentsFragment();
        fragment.tabType = tabType;
        Bundle args = new Bundle();
        args.putSerializable("tab_type", tabType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // A fragment recreated by the system is built with the no-arg constructor, leaving tabType
        // null, so it is read back from the arguments set in create.
        if (null == tabType && null != getArguments())
            tabType = (TorrentsListFragment.TabType) getArguments().getSerializable("tab_type");

        emptyView = rootView.findViewById(R.id.empty_view_torrent_list);
        recyclerView = rootView.findViewById(R.id.torrent_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The first fill happens here, before the view is attached; onResume runs setData again.
        setData();

        return rootView;
    }

    public void stopActionMode() {

    }

    /**
     * Torrents are added first, then video downloads, so each source keeps its own block in the
     * list.
     */
    public void setData() {

        ArrayList<RecyclerViewAdapter2.DataHolder> data = new ArrayList<>();

        // torrents
        TorrentStorage storage = null;
        // If storage cannot be created it stays null. Each getTorrentByID call then throws and is
        // caught, leaving that item's download path as "".
        try {storage = new TorrentStorage(getContext().getApplicationContext());} catch (Throwable ignore) {}
        for (TorrentListItem item : sort(TorrentHelper.getTorrentsList())) {
            String downloadPath = "";
            try {downloadPath = storage.getTorrentByID(item.torrentId).getDownloadPath();} catch (Throwable ignore) {}
            data.add(new TorrentDataHolder(item, this, downloadPath));
        }

        // downloads
        for (JSONObject item : sort(YoutubeService.get(getContext())))
            data.add(new YoutubeDataHolder(item, this));

        // check if data equal
        if (isDatasEquals(data, adapter.getData())) {
            // Reached when the old and new lists have the same length and the same holder class at
            // each position. For example, old [Torrent, Youtube] and new [Torrent, Youtube] are
            // updated in place, while new [Youtube, Torrent] goes to setData. Each entry is
            // written into adapter.getData(), and only rows that currently have a view holder are
            // rebound here.
            for (int i = 0; i < data.size(); i++) {
                try {
                    adapter.getData().set(i, data.get(i));
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    // Positions with no laid-out holder return null and are skipped here; the
                    // adapter binds them when they are next shown.
                    if (holder instanceof RecyclerViewAdapter2.ViewHolder) {
                        ((RecyclerViewAdapter2.ViewHolder) holder).bind(data.get(i));
                    }
                } catch (Throwable ignore) {}
            }
        } else
            adapter.setData(data);

        // The empty view appears only when filtering leaves neither torrents nor downloads.
        emptyView.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Compares only size and class at each position, not content. Two lists of different torrents
     * in the same order of types count as equal, which routes them to the in-place rebind.
     */
    private boolean isDatasEquals(ArrayList<RecyclerViewAdapter2.DataHolder> data1, ArrayList<RecyclerViewAdapter2.DataHolder> data2) {
        if (null == data1 || null == data2 || data1.size() != data2.size())
            return false;
        try {
            for (int i = 0; i < data1.size(); i++)
                if (data1.get(i).getClass() != data2.get(i).getClass())
                    return false;
            return true;
        } catch (Throwable ignore) {}
        return false;
    }

    /**
     * LOADED keeps items that are neither FINISHED nor at 100% progress, and COMPLETED keeps the
     * exact complement. An item at 100% that is still in another state is therefore shown as
     * completed. The sorting step is skipped when the fragment has no activity, leaving the
     * filtered list in source order.
     */
    private ArrayList<TorrentListItem> sort(ArrayList<TorrentListItem> list) {
        list = Utils.filter(list, item -> {
            if (null == tabType)
                return true;
            switch (tabType) {
                case LOADED:
                    return !(item.stateCode == TorrentStateCode.FINISHED || item.progress >= 100);
                case COMPLETED:
                    return item.stateCode == TorrentStateCode.FINISHED || item.progress >= 100;
                default:
                    return true;
            }
        });

        final Activity activity = getActivity();
        if (activity != null)
            Collections.sort(list, new TorrentSortingComparator(Utils.getTorrentSorting(activity.getApplicationContext())));
        return list;
    }

    /**
     * LOADED keeps entries whose "status" string maps to DOWNLOADING, and COMPLETED keeps every
     * other status. Entries are only filtered, never reordered.
     */
    private ArrayList<JSONObject> sort(JSONArray list) {
        return Utils.filter(Json.arrayToList(list), obj -> {
            if (null == tabType)
                return true;
            switch (tabType) {
                case LOADED:
                    return YoutubeService.Status.create(Json.getString(obj, "status")) == YoutubeService.Status.DOWNLOADING;
                case COMPLETED:
                    return YoutubeService.Status.create(Json.getString(obj, "status")) != YoutubeService.Status.DOWNLOADING;
                default:
                    return true;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // The isRegistered check keeps repeated starts from registering twice. Paired with the
        // unregister in onStop, list refreshes from the service happen only while the fragment is
        // started.
        if (!TorrentTaskServiceReceiver.getInstance().isRegistered(serviceReceiver))
            TorrentTaskServiceReceiver.getInstance().register(serviceReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();

        TorrentTaskServiceReceiver.getInstance().unregister(serviceReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        setData();
    }

    /**
     * Annotated for main-thread delivery, so setData, which touches views, runs on the UI thread;
     * broadcasts with a null bundle are ignored.
     */
    TorrentTaskServiceReceiver.Callback serviceReceiver = new TorrentTaskServiceReceiver.Callback() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onReceive(Bundle data) {
            if (null == data)
                return;
            setData();
        }
    };

    /**
     * Searches the adapter's current data, not a fresh query, and returns "" when no video holder
     * has a matching id.
     */
    private String findYoutubeTitle(String id) {
        ArrayList<RecyclerViewAdapter2.DataHolder> data = adapter.getData();
        if (data == null)
            return "";
        for (RecyclerViewAdapter2.DataHolder holder : data)
            if (holder instanceof YoutubeDataHolder) {
                YoutubeDataHolder dataHolder = (YoutubeDataHolder) holder;
                if (Utils.isStringsEquals(dataHolder.getId(), id))
                    return dataHolder.getTitle();
            }
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // SelectTorrentFileActivity returns a path in the "returned_path" extra, while the
            // system document picker returns a content URI through getData(). Both end in
            // AddTorrentActivity.
            case TORRENT_FILE_REQUEST: // torrent file chooser
                if(resultCode == Activity.RESULT_OK) {
                    if (data.hasExtra("returned_path")) {
                        String path = data.getStringExtra("returned_path");
                        try {addTorrentDialog(Uri.parse(path));} catch (Throwable ignored) {}
                    } else {
                        if (data.getData() != null)
                            addTorrentDialog(data.getData());
                    }
                }
                break;
            case ADD_TORRENT_REQUEST:
            case CREATE_TORRENT_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // The parameters come from the static getResult of the activity that matches
                    // the request code; a null result means nothing is added.
                    AddTorrentParams params = requestCode == ADD_TORRENT_REQUEST
                            ? AddTorrentActivity.getResult()
                            : CreateTorrentActivity.getResult();
                    if (params != null)
                        addTorrent(params);
                }
                break;
        }
    }

    public void torrentFileChooserDialog() {
        // On Android 11 and later, unless the manage-external-storage setting is on, the system
        // picker opens starting in Downloads. If anything in that branch throws, control falls
        // through to the in-app file manager below.
        if (!AppSettings.isManageExternalStorage() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension("torrent");
                // The MIME type is only set when the platform knows the "torrent" extension;
                // otherwise the picker gets no type.
                if (Utils.isString(type))
                    intent.setType(type);
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, MediaStore.Downloads.INTERNAL_CONTENT_URI);
                startActivityForResult(intent, TORRENT_FILE_REQUEST);
                return;
            } catch (Throwable ignore) {}
        }
        List<String> formatsFilter = new ArrayList<>();
        formatsFilter.add("torrent");
        SelectTorrentFileActivity.show(this, new FileManagerConfig(null, getString(R.string.torrent_file_chooser_title), formatsFilter, 0), TORRENT_FILE_REQUEST);
    }

    public void addLinkDialog() {

        FragmentManager fragmentManager = getFragmentManager();
        // The tag lookup keeps a second add-link dialog from stacking on one already shown.
        if (null == fragmentManager || null != fragmentManager.findFragmentByTag("add_link_dialog"))
            return;

        // Passing this as the last argument lets the dialog call back into onShow, where the
        // positive button gets its real handler.
        BaseAlertDialog.newInstance(getString(R.string.dialog_title_add_torrent), null,
                R.layout.dialog_add_magnet, getString(R.string.dialog_btn_next),
                getString(R.string.cancel), null, this)
                .show(fragmentManager, "add_link_dialog");
    }

    public void addTorrentDialog(Uri uri) {
        AddTorrentActivity.show(this, uri);
    }

    /**
     * The torrent is not added here. A sticky event is posted so a subscriber that registers later
     * still receives the parameters.
     */
    public void addTorrent(AddTorrentParams params) {
        Event.AdsAddTorrentEvent event = new Event.AdsAddTorrentEvent();
        event.params = params;
        Event.postSticky(event);
    }

    @Override
    public void onShow(AlertDialog dialog) {
        if (null == dialog)
            return;

        FragmentManager fragmentManager = getFragmentManager();
        if (null == fragmentManager)
            return;

        if (null != fragmentManager.findFragmentByTag("add_link_dialog"))
            initAddDialog(dialog);
    }

    /**
     * Setting a listener on the positive button after the dialog is shown replaces the default
     * dismiss-on-click. The dialog therefore stays open until valid input is entered.
     */
    private void initAddDialog(AlertDialog dialog) {
        EditText editText = dialog.findViewById(R.id.edit_text);
        EditText magnetField = dialog.findViewById(R.id.edit_text);

        if (null != editText && null != magnetField)
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any typing clears an error shown on the field.
                    magnetField.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (editText == null || editText.getText() == null)
                return;
            String magnet = editText.getText().toString();
            if (checkEditTextField(magnet, magnetField)) {
                // Text not starting with "magnet", in any case, is treated as a bare hash when
                // Utils.isHash accepts it and as a URL otherwise. The matching Utils helper
                // normalizes it before it is parsed into a Uri.
                if (!magnet.toLowerCase().startsWith("magnet"))
                    if (Utils.isHash(magnet))
                        magnet = Utils.normalizeMagnetHash(magnet);
                    else
                        magnet = Utils.normalizeURL(magnet);
                addTorrentDialog(Uri.parse(magnet));
                dialog.dismiss();
            }
        });

        // try to paste magnet from clipboard
        try {
            // Prefills the field from the clipboard only when the text looks like a magnet link,
            // an http or https URL, or a hash. Otherwise the field is left as it was, and any
            // failure is ignored.
            String clipboard = Utils.getClipboard(getActivity().getApplicationContext());
            if (null != clipboard) {
                String lowerClipboard = clipboard.toLowerCase();
                if (!lowerClipboard.startsWith("magnet")
                        && !lowerClipboard.startsWith("http")
                        && !lowerClipboard.startsWith("https")
                        && !Utils.isHash(clipboard))
                    clipboard = null;

                if (null != editText && null != clipboard)
                    editText.setText(clipboard);
            }
        }catch (Throwable ignore) {}
    }

    /**
     * Null returns false, and empty text returns false after moving focus to the field. Text of
     * only spaces passes, since TextUtils.isEmpty checks length only.
     */
    private boolean checkEditTextField(String value, EditText errorTextView) {
        if (null == value)
            return false;
        if (TextUtils.isEmpty(value)) {
            errorTextView.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onPositiveClicked(View view) {

    }

    @Override
    public void onNegativeClicked(View view) {

    }

    @Override
    public void onNeutralClicked(View view) {

    }

    @Override
    public void onItemClicked(int position, TorrentListItem torrentTuple) {
        // Only the torrent id is passed; DetailTorrentActivity reads it from the "torrent_id"
        // extra.
        Intent detailTorrent = new Intent(getContext(), DetailTorrentActivity.class);
        detailTorrent.putExtra("torrent_id", torrentTuple.torrentId);
        startActivity(detailTorrent);
    }

    @Override
    public boolean onItemLongClicked(int position, TorrentListItem data) {
        FragmentActivity activity = getActivity();
        if (null == activity)
            return true;

        if (!isSelectedMode())
            activity.startActionMode(actionModeCallback);

        return true;
    }

    @Override
    public boolean onPauseButtonClicked(int position, TorrentListItem torrentTuple) {
        // Returns whatever TorrentHelper reports for the toggle, which becomes the view holder's
        // result.
        return TorrentHelper.pauseResumeTorrent(torrentTuple.torrentId);
    }

    @Override
    public void onDeleteButtonClicked(int position, TorrentListItem torrentTuple) {
    }

    @Override
    public boolean isSelectedMode() {
        FragmentActivity activity = getActivity();
        if (activity instanceof AppActivity)
            return ((AppActivity) activity).isActionMode();
        return false;
    }

    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.main_action_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            final FragmentActivity activity = getActivity();
            if (null == activity)
                return true;

            // Selection is stored in SelectedUtils rather than in the adapter, so both menu
            // actions read the same id list.
            ArrayList<String> ids = SelectedUtils.getIds(activity);

            int itemId = item.getItemId();
            if (itemId == R.id.delete_torrent_menu)
                deleteSelectedTorrents(activity, ids);
            else if (itemId == R.id.share_torrent_menu)
                ShareUtils.shareTorrents(activity, activity.findViewById(R.id.app_bar), ids);

            return true;
        }

        private void deleteSelectedTorrents(FragmentActivity activity, ArrayList<String> ids) {
            // With nothing selected, no dialog appears and action mode ends; this path, like the
            // delete handler, assumes the host is an AppActivity.
            if (ids.size() == 0) {
                ((AppActivity) activity).stopActionMode();
                return;
            }

            String title = "";
            try {
                // A single id starting with "youtube_" is titled by its video title from the
                // current list, and a single torrent by its name. Several ids use a plural form
                // from the string array, so three ids format as that unit with 3. Any failure
                // leaves the title empty.
                if (ids.size() == 1) {
                    title = ids.get(0).startsWith("youtube_")
                            ? String.format(getString(R.string.dialog_remove_torrents_title3), findYoutubeTitle(ids.get(0)))
                            : String.format(getString(R.string.dialog_remove_torrents_title1), TorrentHelper.findTorrentById(ids.get(0)).name);
                } else
                    title = String.format(Utils.getUnits(activity, R.array.dialog_remove_torrents_title2, ids.size()), ids.size());
            } catch (Throwable ignored) {}

            FragmentManager fragmentManager = getFragmentManager();
            if (null == fragmentManager || null != fragmentManager.findFragmentByTag("delete_torrent_dialog"))
                return;

            // The dialog layout carries a checkbox that decides whether downloaded files are
            // removed too.
            new AlertDialog.Builder(activity)
                    .setView(LayoutInflater.from(activity).inflate(R.layout.dialog_delete_torrent, null))
                    .setTitle(title)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        if (dialog instanceof AlertDialog)
                            try {
                                ArrayList<String> torrentIds = new ArrayList<>();
                                ArrayList<String> videoIds = new ArrayList<>();
                                // Ids are split by their "youtube" prefix: those go to
                                // YoutubeService and all others to TorrentHelper.
                                for (String id : ids)
                                    if (id.startsWith("youtube"))
                                        videoIds.add(id);
                                    else
                                        torrentIds.add(id);

                                // The same checkbox state applies to torrents and videos. After
                                // both deletions the selection is cleared and action mode ends.
                                CheckBox torrentFilesCheckbox = ((AlertDialog) dialog).findViewById(R.id.dialog_delete_torrent_with_downloaded_files);

                                //  delete torrents
                                if (torrentIds.size() > 0)
                                    TorrentHelper.deleteTorrents(activity.getApplicationContext(), torrentIds, torrentFilesCheckbox.isChecked());

                                //  delete videos
                                if (videoIds.size() > 0)
                                    if (torrentFilesCheckbox != null)
                                        YoutubeService.delete(activity, videoIds, torrentFilesCheckbox.isChecked());

                                // clear list
                                SelectedUtils.clear(getContext());

                                ((AppActivity) activity).stopActionMode();
                            }catch (Throwable ignore) {}
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show();

        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The selection is cleared however action mode ends, and the list is rebuilt only
            // while the fragment still has an activity.
            SelectedUtils.clear(getContext());
            FragmentActivity activity = getActivity();
            if (activity == null)
                return;
            setData();
        }
    }
}
