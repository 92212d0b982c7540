/*
 * A list fragment that shows torrents from MediaGetDownloadService, filtered by the list type
 * stored in its arguments (all, downloading or seeding). While resumed it refreshes once a second.
 * onViewCreated builds the adapter, the self-reposting refresh Runnable and a WebView banner
 * loaded from a local asset; onResume starts the refresh loop and onPause removes it. Each refresh
 * rebuilds the adapter's filtered snapshot. Row clicks open dialogs only through a hosting
 * activity that implements IDialogHelper. The banner page calls back through JavascriptListener to
 * switch between the banner and the empty-list view.
 */
package com.obsatec.android.torrents;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.obsatec.android.MediaGetActivity;
import com.obsatec.android.R;
import com.obsatec.android.dialogs.DownloadsBrowser;
import com.obsatec.android.dialogs.IDialogHelper;
import com.obsatec.android.dialogs.info.TorrentInfoDialog;
import com.obsatec.android.file.StorageOptions;
import com.obsatec.android.service.MediaGetDownloadService;
import com.obsatec.android.utils.ITorrentList;
import com.obsatec.android.utils.Utils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class MediaGetTorrentsList extends ListFragment {
    /**
     * Refresh interval in milliseconds between reposts of mRunnable.
     */
    private static final int mRefreshListTime = 1000;

    public static final String LIST_TYPE_KEY = "list_type_key";
    public static final int LIST_TYPE_ALL = 0;
    public static final int LIST_TYPE_DOWNLOADING = 1;
    public static final int LIST_TYPE_SEEDING = 2;
    private TorrentAdapter mAdapter;
    private Handler mHandler;
    private Runnable mRunnable;
    private WebView wvRotator;
    private LinearLayout emptyScreen;

    /**
     * Create fragments through this factory, because onCreateView, onViewCreated and getTrueList
     * all read the list type back from the arguments Bundle.
     */
    public static MediaGetTorrentsList newInstance(int type) {

        MediaGetTorrentsList f = new MediaGetTorrentsList();
        Bundle b = new Bundle();
        b.putInt(LIST_TYPE_KEY, type);
        f.setArguments(b);

        return f;
    }


    /**
     * Posting runs one refresh at once, and the Runnable then reposts itself every
     * mRefreshListTime ms. onPause removes it so no refresh runs while paused. This relies on
     * onViewCreated having set mHandler and mRunnable first.
     */
    @Override
    public void onResume() {
        super.onResume();
        mHandler.post(mRunnable);

    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        // Only the seeding type gets the finished-empty layout; all, downloading and any unknown
        // type share the default one.
        switch (getArguments().getInt(LIST_TYPE_KEY)){
            case LIST_TYPE_ALL:
                v = inflater.inflate(R.layout.downloads_listview_empty, null);
                break;
            default:
                v = inflater.inflate(R.layout.downloads_listview_empty, null);
                break;
            case LIST_TYPE_SEEDING:
                v = inflater.inflate(R.layout.downloads_listview_finished_empty, null);
                break;
        }


        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list type doubles as the tab position: onPageSelected compares the selected page
        // against this id.
        final int id = getArguments().getInt(LIST_TYPE_KEY);
        mAdapter = new TorrentAdapter();
        setListAdapter(mAdapter);
        mHandler = new Handler();
        mRunnable = new Runnable() {

            @Override
            public void run() {

                mAdapter.notifyDataSetChanged();
                mHandler.postDelayed(this, mRefreshListTime);

            }
        };
        ITorrentList parent = null;
        // The parent is found by fragment tag. If it is missing or not an ITorrentList, no page
        // listener is attached, and the banner is loaded only once, at the end of this method.
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("MediaGetDownloadsFragment");
        if (f instanceof ITorrentList) {
            parent = (ITorrentList) f;
        }
        if (parent != null) {
            TabPageIndicator tpi = parent.getIndicator();
            tpi.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Coming back to this tab reloads the rotator page so it can again call
                    // showBanner or hideBanner. On any other tab the banner is hidden and the
                    // empty view is shown. The two views are looked up below, before the method
                    // returns.
                    if (position == id) {
                        wvRotator.loadUrl("file:///android_asset/rotator.html");
                    } else {
                        wvRotator.setVisibility(View.GONE);
                        emptyScreen.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        emptyScreen = (LinearLayout) view.findViewById(R.id.custom_empty);
        wvRotator = (WebView) view.findViewById(R.id.wvRotator);

        // JavaScript is enabled and JavascriptListener is exposed to the page under the name
        // mediaget, so the page can call showBanner, hideBanner, getLang, getDeviceId and
        // showVideo.
        wvRotator.getSettings().setJavaScriptEnabled(true);
        wvRotator.addJavascriptInterface(new JavascriptListener(), "mediaget");
        // Before Lollipop only the global cookie switch exists; from Lollipop on, third-party
        // cookies have to be allowed per WebView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptCookie(true);
        } else {
            CookieManager.getInstance().setAcceptThirdPartyCookies(wvRotator, true);
        }

        wvRotator.loadUrl("file:///android_asset/rotator.html");
    }

    /**
     * Does nothing when the activity is not an IDialogHelper, for example after the fragment is
     * detached and getActivity() returns null.
     */
    private void showDialog(DialogFragment df, String tag) {
        Activity act = getActivity();
        if (act instanceof IDialogHelper) {
            ((IDialogHelper) act).showDialog(df, tag);
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The item comes from the same snapshot the rows were drawn from, so the position matches
        // what is on screen. The info dialog is keyed by ContentName.
        MediaGetTorrentContainer torrentContainer = (MediaGetTorrentContainer) getListAdapter().getItem(position);
        DialogFragment newFragment = TorrentInfoDialog.newInstance(torrentContainer.ContentName);

        showDialog(newFragment, "TorrentInfoDialog");
    }

    private class TorrentAdapter extends BaseAdapter {

        private class ViewHolder {
            LinearLayout ivStartStopLL;
            TextView tvItemTorrentContentName;
            TextView tvItemTotalSize;
            TextView tvItemDownloadedProcent;
            TextView tvItemTimeRemaining;
            TextView tvItemTorrentStatusText;
            TextView tvItemDownloadSpeed;
            TextView tvItemUploadSpeed;
            ProgressBar itemProgressBar;
            ImageView ivStartPauseButton, ivFileIco;

        }

        /**
         * Filtered snapshot of the service list. It is null until the first getCount and is
         * replaced on every notifyDataSetChanged.
         */
        private ArrayList<MediaGetTorrentContainer> trueList;

        /**
         * Rebuilds trueList on every data change notification; getCount, getItem and getView then
         * index that same snapshot, so positions stay consistent between calls.
         */
        @Override
        public synchronized int getCount() {
            if (trueList == null) trueList = getTrueList();
            return trueList.size();
        }

        @Override
        public synchronized void notifyDataSetChanged() {
            // The snapshot is rebuilt before observers are notified, so the list's following
            // getCount and getView calls see the new contents.
            trueList = getTrueList();
            super.notifyDataSetChanged();
        }

        @Override
        public synchronized Object getItem(int position) {
            return trueList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            TorrentAdapter.ViewHolder holder = null;
            // Rows are inflated once, and their children are cached in a ViewHolder kept as the
            // view's tag. Click listeners are also attached only once and read the torrent from
            // tags that are reset on every bind, so a recycled row acts on the torrent it now
            // shows.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_downloads, null);

                holder = new TorrentAdapter.ViewHolder();

                holder.ivFileIco = (ImageView) convertView.findViewById(R.id.ivFileIco);
                holder.ivStartPauseButton = (ImageView) convertView.findViewById(R.id.ivStartPauseButton);
                holder.ivStartStopLL = (LinearLayout) convertView.findViewById(R.id.ivStartStopLL);

                holder.itemProgressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
                holder.tvItemTorrentContentName = (TextView) convertView.findViewById(R.id.tvItemTorrentContentName);
                holder.tvItemTotalSize = (TextView) convertView.findViewById(R.id.tvItemTotalSize);
                holder.tvItemDownloadedProcent = (TextView) convertView.findViewById(R.id.tvItemDownloadedProcent);
                holder.tvItemTimeRemaining = (TextView) convertView.findViewById(R.id.tvItemTimeRemaining);
                holder.tvItemTorrentStatusText = (TextView) convertView.findViewById(R.id.tvItemTorrentStatusText);
                holder.tvItemDownloadSpeed = (TextView) convertView.findViewById(R.id.tvItemDownloadSpeed);
                holder.tvItemUploadSpeed = (TextView) convertView.findViewById(R.id.tvItemUploadSpeed);

                holder.ivStartStopLL.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.d("dbg", "start stop ll click");
                        // v is the clicked layout itself. View.findViewById also matches the view
                        // it is called on, so ll is v.
                        LinearLayout ll = (LinearLayout) v.findViewById(R.id.ivStartStopLL);
                        MediaGetTorrentContainer tc = (MediaGetTorrentContainer) ll.getTag();
                        Log.d("dbg", "tc.curCtrlState: " + tc.curCtrlState);
                        // The toggle follows the control state, not the numeric State: a Paused
                        // torrent is resumed and anything else is paused without saving, so a
                        // later Resume restores whatever prevCtrlState already held. The list is
                        // then refreshed and the activity's play/pause button re-checked.
                        if (tc.curCtrlState == MediaGetTorrentContainer.TorrentState.Paused) {
                            tc.Resume();

                        } else {
                            tc.Pause(false);

                        }
                        mAdapter.notifyDataSetChanged();
                        MediaGetActivity.checkPlayPauseButtonState(getActivity());
                    }
                });
                holder.ivFileIco.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MediaGetTorrentContainer tc = (MediaGetTorrentContainer) v.getTag();
                        DialogFragment newFragment = DownloadsBrowser.newInstance(tc.ContentName,tc.SavePath,tc.filesNames,tc.filesDownloadedSizes,tc.filesTotalSizes);
                        showDialog(newFragment, "DownloadsBrowser");
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MediaGetTorrentContainer tc = trueList.get(position);

            // itemToShake is a static row index shared with MediaGetActivity, where -1 means none.
            // It is cleared at animation start and again at the end, so the shake plays once even
            // though getView runs on every refresh.
            if (MediaGetActivity.itemToShake != -1 && position == MediaGetActivity.itemToShake) {
                Animation shake = AnimationUtils.loadAnimation(parent.getContext(), R.anim.shake);
                shake.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        MediaGetActivity.itemToShake = -1;

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        MediaGetActivity.itemToShake = -1;
                    }
                });
                convertView.startAnimation(shake);
            }
            // Magnet entries show Name because their ContentName starts empty.
            if (tc.isMagnetLink)
                holder.tvItemTorrentContentName.setText(tc.Name);
            else holder.tvItemTorrentContentName.setText(tc.ContentName);

            holder.tvItemTotalSize.setText(StorageOptions.calculateSize(parent.getContext(), tc.ActualTotalSize));

            // Example: 250 of 1000 bytes gives 0.25*100 = 25. When ActualTotalSize is 0, the float
            // 0/0 is NaN and the int cast gives 0; a positive size over 0 is Infinity, which casts
            // to Integer.MAX_VALUE.
            int procent = (int) (((float) (tc.ActualDownloadingSize) / (float) tc.ActualTotalSize) * 100.0);

            holder.tvItemDownloadedProcent.setText(procent + "%");
            // A non-negative State is used directly as an index into torrent_state_names, so it
            // must stay below that array's length. The initial -1 skips the update.
            if (tc.State >= 0) {
                String[] torrent_state_names = getResources().getStringArray(R.array.torrent_state_names);
                holder.tvItemTorrentStatusText.setText(torrent_state_names[tc.State]);
            }

            // State 8 is the only value that shows the play icon; every other State shows pause.
            if (tc.State != 8)
                holder.ivStartPauseButton.setImageResource(R.drawable.btn_pause);
            else holder.ivStartPauseButton.setImageResource(R.drawable.btn_play);

            int torrentDownloadProgress = (int) (((float) (tc.ActualDownloadingSize) / (float) tc.ActualTotalSize) * 100.0);
            // Green for States 5 or 4, or when everything selected is downloaded, which also holds
            // when both sizes are 0. Otherwise orange for State 8 and blue for the rest. The same
            // percentage feeds the bar.
            if (tc.State == 5 || tc.State == 4 || tc.ActualDownloadingSize >= tc.ActualTotalSize) {
                holder.itemProgressBar.setProgressDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.progress_green));
            } else {
                if (tc.State != 8) {
                    holder.itemProgressBar.setProgressDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.progress_blue));
                } else {
                    holder.itemProgressBar.setProgressDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.progress_orange));
                }
            }
            holder.itemProgressBar.setProgress(torrentDownloadProgress);

            // Remaining bytes are total minus downloaded, converted to a time using the current
            // download rate. The text is only made visible for State 3, as checked below.
            holder.tvItemTimeRemaining.setText(Utils.calculateElapsedTime(tc.ActualTotalSize - tc.ActualDownloadingSize, tc.DownloadRate) + " " + getString(R.string.list_time_left));

            holder.tvItemDownloadSpeed.setText(StorageOptions.calculateSize(parent.getContext(), tc.DownloadRate) +
                    parent.getContext().getText(R.string.label_per_second));
            holder.tvItemUploadSpeed.setText(StorageOptions.calculateSize(parent.getContext(), tc.UploadRate) +
                    parent.getContext().getText(R.string.label_per_second));
            holder.ivStartStopLL.setTag(tc);
            holder.ivFileIco.setTag(tc);
            if (tc.State != 3) {
                holder.tvItemTimeRemaining.setVisibility(View.GONE);
            } else holder.tvItemTimeRemaining.setVisibility(View.VISIBLE);
            return convertView;
        }

        //This method make a subList, depending on chosen type of list (downloading, all, seeding)
        private synchronized ArrayList<MediaGetTorrentContainer> getTrueList() {
            // Matching entries are copied into a new list, so later adds or removes in the service
            // list do not shift the adapter's positions. The containers themselves are shared, so
            // the shown values follow their updates.
            ArrayList<MediaGetTorrentContainer> list = MediaGetDownloadService.getTorrentsList();
            ArrayList<MediaGetTorrentContainer> listTemp = new ArrayList<MediaGetTorrentContainer>();
            int listType = getArguments().getInt(LIST_TYPE_KEY);
            switch (listType) {
                case LIST_TYPE_ALL:
                    for (MediaGetTorrentContainer tempContainer : list) {
                        listTemp.add(tempContainer);
                    }
                    break;
                case LIST_TYPE_DOWNLOADING:
                    // Downloading means States 3 or 2, or some but not all selected data
                    // downloaded, for example 400 of 1000 bytes.
                    for (MediaGetTorrentContainer tempContainer : list) {
                        if (tempContainer.State == 3 || tempContainer.State == 2 || (tempContainer.ActualDownloadingSize > 0 && tempContainer.ActualDownloadingSize < tempContainer.ActualTotalSize))
                            listTemp.add(tempContainer);
                    }
                    break;
                case LIST_TYPE_SEEDING:
                    for (MediaGetTorrentContainer tempContainer : list) {
                        // Seeding means States 5 or 4, or everything selected downloaded. The
                        // filters overlap: State 2 with 1000 of 1000 bytes lands in both the
                        // downloading and seeding lists.
                        if (tempContainer.State == 5 || tempContainer.State == 4 || (tempContainer.ActualDownloadingSize > 0 && tempContainer.ActualDownloadingSize >= tempContainer.ActualTotalSize))
                           //here we should test ActualDownloading > 0 because at first stage downloading is equals 0 and total is 0 too,
                            // so 0 >= 0 will answer with true
                            listTemp.add(tempContainer);
                    }
                    break;
            }

            return listTemp;
        }

    }

    /**
     * The page calls these methods on a WebView background thread, so view changes are posted to
     * the UI thread. showBanner and hideBanner return early when getActivity() is null, which
     * happens once the fragment is detached.
     */
    private class JavascriptListener {
        @JavascriptInterface
        public void showBanner() {
            Activity act = getActivity();
            if (act == null) return;
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wvRotator.setVisibility(View.VISIBLE);
                    emptyScreen.setVisibility(View.GONE);
                }
            });

        }

        @JavascriptInterface
        public void hideBanner() {
            Activity act = getActivity();
            if (act == null) return;
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wvRotator.setVisibility(View.GONE);
                    emptyScreen.setVisibility(View.VISIBLE);
                }
            });

        }

        @JavascriptInterface
        public String getLang() {
            // Gives the page the current locale's three-letter ISO 639-2 language code.
            return getResources().getConfiguration().locale.getISO3Language();
        }

        @JavascriptInterface
        public String getDeviceId() {
            // Gives the page the ANDROID_ID value from secure settings.
            return Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        @JavascriptInterface
        public void showVideo() {
            // Lets the page trigger an ad display through the ads library, using the current
            // activity.
            Appodeal.show(getActivity(), 2);
        }
    }
}
