/*
 * Shows one filtered view of the download service's torrents in a vertical RecyclerView, with an
 * optional ads row at the top and empty-state views recomputed on every full redraw. The list kind
 * is fixed when the fragment is created and travels in the argument bundle. The inner adapter
 * filters torrent lists by that kind, both the service's current list at construction and any list
 * later passed to refresh. Row taps, long taps and start/stop taps arrive through the row delegate
 * callbacks, which read and change the hosting MainActivity's delete mode and selection and then
 * redraw. Scrolling toggles the activity's floating button.
 */
package com.obsatec.android.torrents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsatec.android.MainActivity;
import com.obsatec.android.R;
import com.obsatec.android.activity.TorrentInfoActivity;
import com.obsatec.android.service.DownloadService;
import com.obsatec.android.utils.Utils;
import com.obsatec.android.utils.Utils2;
import com.obsatec.android.view.AdsBlockViewHolder;
import com.obsatec.android.view.TorrentViewHolder;

import java.util.ArrayList;

public class TorrentsListFragment extends Fragment implements TorrentViewHolder.TorrentDelegate {

    /**
     * List kinds accepted by newInstance; they choose the filter in TorrentAdapter.refresh, the
     * page passed to the ads block, and, for LIST_TYPE_SEEDING only, the empty-state text.
     */
    public static final int LIST_TYPE_ALL = 0;
    public static final int LIST_TYPE_DOWNLOADING = 1;
    public static final int LIST_TYPE_SEEDING = 2;

    private RecyclerView mRecyclerView;
    private TorrentAdapter mAdapter;
    private View mEmptyView;
    private View mEmptyAdsView;
    /**
     * Until onCreate runs on a fragment rebuilt by the framework, this is 0, which equals
     * LIST_TYPE_ALL; onCreate restores the real kind from the arguments.
     */
    private int mListId;

    private static final String ARG_LIST_ID = "list_id";

    public static TorrentsListFragment newInstance(int listId) {
        TorrentsListFragment fragment = new TorrentsListFragment();
        // The field is set directly so the kind is usable before onCreate; the bundle copy is what
        // survives recreation through the no-argument constructor.
        fragment.mListId = listId;
        Bundle args = new Bundle();
        args.putInt(ARG_LIST_ID, listId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The current field value is only the fallback when the key is absent from the
            // arguments.
            mListId = getArguments().getInt(ARG_LIST_ID, mListId);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_torrents_list, null);
        mEmptyView = root.findViewById(R.id.empty_layout);
        mEmptyAdsView = root.findViewById(R.id.empty_ads_space);

        // The adapter's constructor already runs refresh, which on its first call always reaches
        // notifyDataSetChangedSafety (the old list is null) and sets the visibility of mEmptyView
        // and mEmptyAdsView, so both lookups must happen before this line.
        mAdapter = new TorrentAdapter();

        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only vertical movement counts: scrolling back up (dy negative, say -12) shows
                // the button, scrolling further down hides it, and a callback with dy 0 leaves it
                // as it is.
                if (dy != 0) {
                    showFab(dy < 0);
                }
            }
        });
        // A touch landing on no row leaves delete mode and consumes the event.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child == null) {
                    MainActivity mainActivity = getMainActivity();
                    if (mainActivity != null) {
                        mainActivity.setDeleteMode(false);
                    }
                    return true;
                }
                return false;
            }
        });

        TextView emptyContentLabel = (TextView) root.findViewById(R.id.empty_content_label);
        // The downloading and all lists share one empty message; only the seeding list uses the
        // finished-list text.
        emptyContentLabel.setText(mListId == LIST_TYPE_SEEDING ? R.string.label_download_list_finished_empty_string :
                R.string.label_download_list_empty_string);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Tells the ads block which page is now current and shows the button again, whatever direction
     * the last scroll left it in.
     */
    public void onShow(){
        AdsBlockViewHolder.switchToPage(mListId);
        showFab(true);
    }

    /**
     * Must not be called before onCreateView, because mAdapter is only created there.
     */
    public void refresh(ArrayList<TorrentContainer> torrentsList) {
        mAdapter.refresh(torrentsList);
    }

    private void showFab(boolean value) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.showFab(value);
        }
    }

    /**
     * Returns null when detached or hosted by another activity, so callers must check it.
     */
    private MainActivity getMainActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof MainActivity) {
                activity = (MainActivity) activity;
            } else {
                activity = null;
            }
        }

        return (MainActivity) activity;
    }

    @Override
    public void onItemClick(TorrentContainer torrentContainer) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            if (mainActivity.isDeleteMode()){
                mainActivity.setTorrentSelected(torrentContainer.Name);
                mAdapter.notifyDataSetChangedSafety();
            }
            else{
                TorrentInfoActivity.show(mainActivity, torrentContainer.ContentName);
            }
        }
    }

    @Override
    public void onItemLongClick(TorrentContainer torrentContainer) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null && !mainActivity.isDeleteMode()) {
            mainActivity.setDeleteMode(true);
            mainActivity.setTorrentSelected(torrentContainer.Name);
            mAdapter.notifyDataSetChangedSafety();
        }
    }

    @Override
    public void onStartStopClick(final TorrentContainer torrentContainer) {
        MainActivity mainActivity = getMainActivity();
        // In delete mode the start/stop button behaves as a plain tap on the row, so it selects
        // rather than pausing or resuming.
        if (mainActivity != null && mainActivity.isDeleteMode()){
            onItemClick(torrentContainer);
        }
        else {
            // Resume goes through the preference check first and only runs on yes; state is set to
            // -1 immediately so the row redraws before the engine reports the real state.
            if (torrentContainer.isPaused()) {
                Utils2.checkPreferences(getContext(), null, new Utils2.YesNoCallback() {
                    @Override
                    public void yes() {
                        torrentContainer.resumeFromUI(getContext());
                        torrentContainer.state = -1;
                        mAdapter.notifyDataSetChangedSafety();
                    }

                    // Declining leaves the torrent paused and its state untouched.
                    @Override
                    public void no() {

                    }
                });
            } else {
                torrentContainer.pauseFromUI(getContext());
                // State is set to 8 locally so isPaused is true at once, ahead of the next refresh
                // from the service.
                torrentContainer.state = 8;
                mAdapter.notifyDataSetChangedSafety();
            }
        }
    }

    /**
     * Holds a mixed list in which TorrentContainer items are torrent rows (view type 0) and any
     * other object is the ads row (view type 1).
     */
    private class TorrentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Null only before the first refresh; getItemCount reports 0 in that case.
         */
        private ArrayList<Object> mDatas;

        TorrentAdapter() {
            refresh(DownloadService.getTorrentsList());
        }

        /**
         * Rebuilds the filtered list; state -1 torrents appear in both filtered lists, and the
         * size test splits the rest into unfinished and finished.
         */
        void refresh(ArrayList<TorrentContainer> torrentsList) {
            ArrayList<Object> oldDatas = mDatas;

            mDatas = new ArrayList<>();

            // placeholder item for the ads block
            if (AdsBlockViewHolder.isVisible(getContext(), mListId)) {
                // The Integer -1 is a placeholder that getItemViewType maps to the ads view type.
                mDatas.add(-1);
            }

            // Worked example of the size test: 50 of 100 downloaded puts a torrent in the
            // downloading list, and 100 of 100 in the seeding list. With nothing downloaded and a
            // state not listed, a torrent appears in the all list only. An unknown mListId adds no
            // torrents.
            for (TorrentContainer torrent : torrentsList) {

                switch (mListId) {
                    case LIST_TYPE_ALL:
                        mDatas.add(torrent);
                        break;

                    case LIST_TYPE_DOWNLOADING:
                        if (torrent.state == 3 ||
                                torrent.state == 2 ||
                                torrent.state == -1 ||
                                (torrent.ActualDownloadingSize > 0 && torrent.ActualDownloadingSize < torrent.ActualTotalSize)) {
                            mDatas.add(torrent);
                        }
                        break;

                    case LIST_TYPE_SEEDING:
                        if (torrent.state == 5 ||
                                torrent.state == 4 ||
                                torrent.state == -1 ||
                                (torrent.ActualDownloadingSize > 0 && torrent.ActualDownloadingSize >= torrent.ActualTotalSize)) {
                            mDatas.add(torrent);
                        }
                        break;
                }
            }

            // When the row layout is unchanged only the visible holders are rebound, avoiding a
            // full notify; otherwise the whole set is reported changed.
            if (isDatasEquals(oldDatas, mDatas)) {
                updateVisibleItems();
            } else {
                notifyDataSetChangedSafety();
            }
        }

        /**
         * Treats lists as equal when each position holds the same type and, for torrents, the same
         * ContentName; other field changes do not count.
         */
        private boolean isDatasEquals(ArrayList<Object> objects, ArrayList<Object> objects1) {
            // Two null lists are equal and one null list is not. For example, [ads, A, B] against
            // [A, B] fails on size, and [A, B] against [A, C] fails on ContentName.
            if (objects == null && objects1 == null) {
                return true;
            }

            if (objects == null) {
                return false;
            }

            if (objects1 == null) {
                return false;
            }

            if (objects.size() != objects1.size()) {
                return false;
            }

            for (int i = 0; i < objects.size(); i++) {
                Object object = objects.get(i);
                Object object2 = objects1.get(i);

                // Nulls inside the lists are not allowed here, since getClass would throw.
                if (!object.getClass().equals(object2.getClass())) {
                    return false;
                }

                if (object instanceof TorrentContainer) {
                    TorrentContainer torrentContainer1 = (TorrentContainer) object;
                    TorrentContainer torrentContainer2 = (TorrentContainer) object2;
                    if (!Utils.isStringsEquals(torrentContainer1.ContentName, torrentContainer2.ContentName)) {
                        return false;
                    }
                }
            }

            return true;
        }

        private void updateVisibleItems() {
            MainActivity mainActivity = getMainActivity();

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = linearLayoutManager.findLastVisibleItemPosition();

            // Positions come from the old layout, so any lookup or cast failure is swallowed
            // rather than aborting the refresh.
            for (int i = firstVisible; i <= lastVisible; i++) {
                try {
                    RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(i);
                    // Ads holders are skipped. Torrent holders are rebound in place, so no notify
                    // is sent and the existing holders and scroll position stay.
                    if (viewHolder != null && viewHolder instanceof TorrentViewHolder) {
                        TorrentContainer container = (TorrentContainer) mDatas.get(i);
                        // Selection is looked up by Name, the same key onItemClick and
                        // onItemLongClick store.
                        boolean isSelected = mainActivity != null && mainActivity.isTorrentSelected(container.Name);
                        ((TorrentViewHolder) viewHolder).bind(container, isSelected);
                    }
                } catch (Throwable ignore){ }
            }

            linearLayoutManager.findFirstVisibleItemPosition();
        }

        /**
         * Closing the ads block drops every non-torrent item, keeping only torrent rows.
         */
        AdsBlockViewHolder.OnCloseClickListener mAdsCloseListener = new AdsBlockViewHolder.OnCloseClickListener() {
            @Override
            public void onClick() {
                ArrayList<Object> newList = new ArrayList<>();
                for (Object object : mDatas) {
                    if (object instanceof TorrentContainer) {
                        newList.add(object);
                    }
                }
                mDatas = newList;
                // Going through notifyDataSetChangedSafety recomputes the empty views. With the
                // ads item gone the empty-ads space hides, and if no torrent rows remain the empty
                // text shows.
                notifyDataSetChangedSafety();
            }
        };

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            // Cases follow getItemViewType, 0 for torrents and 1 for the ads item; any other view
            // type leaves the holder null.
            switch (viewType) {
                case 0:
                    holder = TorrentViewHolder.create(parent, TorrentsListFragment.this);
                    break;

                case 1:
                    holder = AdsBlockViewHolder.create(parent, mListId, mAdsCloseListener);
                    break;
            }

            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on the item's class, so the Integer placeholder and any other
            // non-torrent object map to the ads type.
            Object obj = mDatas.get(position);
            if (obj instanceof TorrentContainer) {
                return 0;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof TorrentViewHolder) {
                // The cast holds because holder types follow getItemViewType, so a
                // TorrentViewHolder is only bound at a TorrentContainer position.
                TorrentContainer container = (TorrentContainer) mDatas.get(position);
                MainActivity mainActivity = getMainActivity();
                boolean isSelected = mainActivity != null && mainActivity.isTorrentSelected(container.Name);
                ((TorrentViewHolder) holder).bind(container, isSelected);
            }
        }

        @Override
        public int getItemCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        /**
         * Updates the empty-state views before notifying: the empty text shows when no torrent row
         * exists, and the empty-ads space shows only while an ads item exists.
         */
        private void notifyDataSetChangedSafety() {

            // Both flags start true and the scan clears them. For [ads, t1] the empty text hides
            // and the empty-ads space shows. For [t1] the space hides. For an empty or null list
            // the text shows and the space hides.
            boolean showEmptyAds = true;
            boolean showEmptyText = true;

            if (mDatas != null) {
                for (int i = mDatas.size() - 1; i >= 0; i--) {
                    switch (getItemViewType(i)) {
                        case 0:
                            showEmptyText = false;
                            break;

                        case 1:
                            showEmptyAds = false;
                            break;
                    }
                }
            }

            mEmptyView.setVisibility(showEmptyText ? View.VISIBLE : View.GONE);
            mEmptyAdsView.setVisibility(showEmptyAds ? View.GONE : View.VISIBLE);

            try {
                // Exceptions from notifyDataSetChanged are ignored so a notify during layout or
                // scrolling does not crash the list.
                super.notifyDataSetChanged();
            } catch (Throwable ignore){}
        }

    }

}
