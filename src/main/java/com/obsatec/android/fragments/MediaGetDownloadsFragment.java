/*
 * Downloads screen: a three-tab pager of torrent lists (all, loading, completed) under a header
 * showing free space on the torrent download path and the torrent engine's overall download and
 * upload rates. While the fragment is resumed, a self-reposting runnable calls refreshLists once
 * per second, and onPause removes it, so the two callbacks must stay paired. Each refresh also
 * checks whether any task is downloading or seeding and shows the rate labels only then. When that
 * answer changes, it asks the current tab's TorrentsFragment to reload its data. The pager adapter
 * records instantiated tabs by position so the current one can be found.
 */
package com.obsatec.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsatec.android.R;
import com.obsatec.android.core.TorrentDownload;
import com.obsatec.android.core.TorrentEngine;
import com.obsatec.android.core.TorrentStateCode;
import com.obsatec.android.core.utils.FileIOUtils;
import com.obsatec.android.utils.Utils;
import com.obsatec.android.view.TabPageIndicator2;
import com.calvotor.common_lib.utils.StorageUtils;

import java.util.ArrayList;

public class MediaGetDownloadsFragment extends AppFragment {
    /**
     * Page count returned by the adapter; the positions FRAGMENT_ALL to FRAGMENT_SEEDING span 0 to
     * 2.
     */
    public static final int FRAGMENTS_COUNT = 3;

    public static final int FRAGMENT_ALL = 0;
    public static final int FRAGMENT_DOWNLOADING = 1;
    public static final int FRAGMENT_SEEDING = 2;

    private ViewPager mPager;
    private TorrentsListsAdapter mPageAdapter;

    private TextView tvFreeSpace;
    private TextView tvStatDownload;
    private TextView tvStatUpload;
    /**
     * Handler bound to the looper of the thread that creates the fragment; every refresh run is
     * posted to it.
     */
    private Handler mHandler = new Handler();

    /**
     * Result of the previous refresh; only a change against it triggers a reload of the current
     * tab.
     */
    private boolean isShowStatsOld = false;

    /**
     * Reposts itself after each run, giving a one-second loop that lasts until removeCallbacks in
     * onPause.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLists();
            mHandler.postDelayed(this, 1000);
        }
    };

    public static MediaGetDownloadsFragment newInstance() {
        return new MediaGetDownloadsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloads, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPageAdapter = new TorrentsListsAdapter(getChildFragmentManager());

        tvFreeSpace = view.findViewById(R.id.tvStatFreeSpace);
        tvStatDownload = view.findViewById(R.id.tvStatDownload);
        tvStatUpload = view.findViewById(R.id.tvStatUpload);

        mPager = view.findViewById(R.id.pager);
        // Keeps one page on each side of the current one alive, so neighbouring tabs stay
        // registered in the adapter's map.
        mPager.setOffscreenPageLimit(1);
        mPager.setAdapter(mPageAdapter);

        TabPageIndicator2 indicator = view.findViewById(R.id.indicator);
        indicator.setViewPager(mPager);

    }

	public void refreshLists() {
		try {

		    Context activity = getActivity();
		    // getActivity is null once the fragment is detached; returning here keeps a late run
		    // from touching views or resources.
		    if (activity == null) {
		        return;
            }
            Context context = activity.getApplicationContext();
			String strDir = StorageUtils.getTorrentDownloadPath(context);
			// Free bytes on the download directory, formatted by calculateSize into the
			// label_free_space string.
			final long freeSpace = FileIOUtils.getFreeSpace(strDir);
			tvFreeSpace.setText( getResources().getString(R.string.label_free_space, Utils.calculateSize(context, freeSpace)));

			TorrentEngine te = TorrentEngine.getInstance();

			final double downloadRate = te.getDownloadRate();
			final double uploadRate = te.getUploadRate();

			tvStatDownload.setText( Utils.calculateSize(getActivity(), downloadRate) + getActivity().getText(R.string.label_per_second));
			tvStatUpload.setText( Utils.calculateSize(getActivity(), uploadRate) + getActivity().getText(R.string.label_per_second));

			// The loop stops at the first downloading or seeding task; an empty task list leaves
			// the stats hidden.
			boolean isShowStats = false;
			ArrayList<TorrentDownload> list = TorrentEngine.getInstance().getTasks();
			for (TorrentDownload td : list){
			    TorrentStateCode state = td.getStateCode();
			    if (state == TorrentStateCode.DOWNLOADING ||
			    	state == TorrentStateCode.SEEDING){
			        isShowStats = true;
			        break;
			    }
			}

			tvStatDownload.setVisibility(isShowStats ? View.VISIBLE: View.GONE);
			tvStatUpload.setVisibility(isShowStats ? View.VISIBLE: View.GONE);

	    	// Fires only on a flip, e.g. false to true when the first task starts downloading,
	    	// rather than on every one-second tick.
	    	if (isShowStats != isShowStatsOld){
	    		isShowStatsOld = isShowStats;
				final Fragment f = getFragment();
				if (f != null){
					((TorrentsFragment)f).setData();
				}
	    	}

		}catch(Throwable t){

		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // post runs the first refresh right away; every later run is scheduled by the runnable
        // itself.
        mHandler.post(mRefreshRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops pending runs so nothing refreshes while paused; the next onResume starts a fresh
        // loop.
        mHandler.removeCallbacks(mRefreshRunnable);
    }

    public void switchToAll() {
        mPager.setCurrentItem(FRAGMENT_ALL, true);
    }



    /*Local classes*/
    private class TorrentsListsAdapter extends FragmentPagerAdapter {

        /**
         * Live tab fragments by position, added in instantiateItem and removed in destroyItem, so
         * a lookup for a page that is not attached yields null.
         */
        private SparseArray<TorrentsFragment> mFragments = new SparseArray<>();

        TorrentsListsAdapter(FragmentManager fm) {
            // Only the visible tab reaches the resumed state; the other attached tabs stay
            // started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                // default falls into the FRAGMENT_ALL branch, so an out-of-range position yields
                // the All tab.
                default:
                case FRAGMENT_ALL:
                    return TorrentsFragment.create(TorrentsListFragment.TabType.ALL);
                case FRAGMENT_DOWNLOADING:
                    return TorrentsFragment.create(TorrentsListFragment.TabType.LOADED);
                case FRAGMENT_SEEDING:
                    return TorrentsFragment.create(TorrentsListFragment.TabType.COMPLETED);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                default:
                case FRAGMENT_ALL:
                    return getActivity().getText(R.string.label_all);
                case FRAGMENT_DOWNLOADING:
                    return getActivity().getText(R.string.label_downloading);
                case FRAGMENT_SEEDING:
                    return getActivity().getText(R.string.label_completed);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super reuses a fragment already held by the FragmentManager, so the map records the
            // instance actually shown, including after recreation.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof TorrentsFragment) {
                mFragments.put(position, (TorrentsFragment) obj);
            }
            return obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        TorrentsFragment getFragment(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return FRAGMENTS_COUNT;
        }
    }

	/**
	 * Looks up the adapter's fragment at the pager's current position; returns null when none is
	 * registered or anything throws.
	 */
	public TorrentsFragment getFragment (){
		try{
			int curentItem = mPager.getCurrentItem();
			TorrentsFragment sl = ((TorrentsFragment)mPageAdapter.getFragment(curentItem));
			return sl;
		}catch(Throwable t){

		}
		return null;
	}

}
