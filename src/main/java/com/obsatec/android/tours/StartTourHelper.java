/*
 * On construction, uses two first-run flags in the default shared preferences to decide whether to
 * overlay a start tour on the activity; otherwise it reports straight to the close listener. show
 * inflates an overlay into the root_layout view, fills a ViewPager with StartTourFragment pages
 * from one of two layout lists, and keeps a page indicator in step with scrolling. The overlay's
 * close button and each page's close button all route to onClick, which removes the overlay,
 * clears the open flag and calls onClose(true).
 */
package com.obsatec.android.tours;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsatec.android.MediaGetApplication;
import com.obsatec.android.R;
import lib.app.store.view.ViewPagerIndicator;

public class StartTourHelper implements View.OnClickListener {

	/**
	 * Full seven-page tour, shown when TOUR_START_KEY is still true.
	 */
	static final int LAYOUTS[] = {
			R.layout.start_tour_1,
			R.layout.start_tour_2,
			R.layout.start_tour_3,
			R.layout.start_tour_4,
			R.layout.start_tour_5,
			R.layout.start_tour_6,
			R.layout.start_tour_7
	};

	/**
	 * One-page tour of the last layout, shown when only TOUR_START_KEY2 is still true.
	 */
	private static final int LAYOUTS2[] = {
			R.layout.start_tour_7
	};

	public StartTourHelper(final AppCompatActivity activity, final OnCloseListener onCloseListener) {
		this.mOnCloseListener = onCloseListener;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Both flags default to true, so on a fresh install the first branch runs. The single-page
		// branch runs only when TOUR_START_KEY is already false and TOUR_START_KEY2 is still true
		// or absent. Both branches clear both flags, so neither tour appears again from this
		// constructor.
		final boolean isFastStart = prefs.getBoolean("TOUR_START_KEY", true);
		final boolean isFastStart2 = prefs.getBoolean("TOUR_START_KEY2", true);
		if(isFastStart) {
			prefs.edit().putBoolean("TOUR_START_KEY", false).apply();
			prefs.edit().putBoolean("TOUR_START_KEY2", false).apply();
			show(activity, 0);
		} else if(isFastStart2) {
			prefs.edit().putBoolean("TOUR_START_KEY", false).apply();
			prefs.edit().putBoolean("TOUR_START_KEY2", false).apply();
			show(activity, 2);
		} else {
			// false tells the listener that no tour was shown.
			onCloseListener.onClose(false);
		}

	}

	/**
	 * Shows the full tour regardless of the flags and leaves them unchanged.
	 */
	public void showDebug(final AppCompatActivity activity) {
	    show(activity, 0);
	}

	private void show(final AppCompatActivity activity, final int type) {
		int tmpTitle;
		int layouts[];
		// Type 2 selects the single-page list and its own title; any other value, such as 0,
		// selects the full list.
		if (type == 2) {
            layouts = LAYOUTS2;
            tmpTitle = R.string.tour7_0;
        } else {
            layouts = LAYOUTS;
            tmpTitle = R.string.app_name;
        }

		// The layout is inflated without a parent and then added by hand. The activity must
		// contain a ViewGroup with id root_layout.
		mRoot = LayoutInflater.from(activity).inflate(R.layout.start_tour_helper, null);
		((ViewGroup)activity.findViewById(R.id.root_layout)).addView(mRoot);

		((TextView)mRoot.findViewById(R.id.title_text_view)).setText(tmpTitle);
		mRoot.findViewById(R.id.StartTourCloseButton).setOnClickListener(this);

		ViewPager pager = ((ViewPager)mRoot.findViewById(R.id.view_pager));
		FastTourAdapter mAdapter = new FastTourAdapter(activity.getSupportFragmentManager(), layouts);

		// Keeps one page on each side of the current page alive.
		int pageLimit = 1;
		pager.setOffscreenPageLimit(pageLimit);
		pager.setAdapter(mAdapter);

		final ViewPagerIndicator indicator = (ViewPagerIndicator)mRoot.findViewById(R.id.view_pager_indicator);
		indicator.setCount(layouts.length);

		final View indicatorLayout = mRoot.findViewById(R.id.indicator_layout);
		// With the one-page list the indicator row is hidden.
		indicatorLayout.setVisibility(layouts.length >= 2 ? View.VISIBLE : View.GONE);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                // While scrolling from the second-to-last page to the last, the indicator row
                // slides left by its width times the offset. With seven layouts, position 5,
                // offset 0.5 and a width of 200 px, translationX is -100. It nears -200 as the
                // last page settles.
                if(position == (layouts.length - 2)) {
                    final float posX = -indicatorLayout.getWidth() * positionOffset;
                    indicatorLayout.setTranslationX(posX);
                }

                int pos = position;
                // The highlighted dot follows the nearer page: position 2 at offset 0.6 marks
                // index 3.
                if(positionOffset > 0.5)
                    pos++;

                indicator.setItemIndex(pos);
            }

            @Override
            public void onPageSelected(final int position) {}

            @Override
            public void onPageScrollStateChanged(final int state) {}
        });

		MediaGetApplication.analyticsScreenName("Start_tour");
		// Set only after the overlay is attached, so isShow turns true only once the tour is
		// visible.
		mIsOpen = true;
	}

	private View mRoot;

	private boolean mIsOpen = false;
	private final OnCloseListener mOnCloseListener;

	@Override
	public void onClick(final View v) {
		mIsOpen = false;
		// After the first removal the parent is null, so a repeat click skips removeView but still
		// calls onClose(true).
		final ViewParent viewParent = mRoot.getParent();
		if(viewParent instanceof ViewGroup)
			((ViewGroup)viewParent).removeView(mRoot);
		mOnCloseListener.onClose(true);
	}

	public interface OnCloseListener {
		void onClose(boolean showing);
	}

	public boolean isShow() {
		return mIsOpen;
	}

	private class FastTourAdapter extends FragmentStatePagerAdapter {

		private final int[] layouts;
		FastTourAdapter(final FragmentManager fragmentManager, final int[] layouts) {
			// Only the visible page's fragment is resumed; the others are held no higher than
			// STARTED.
			super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
			this.layouts = layouts;
		}

		@Override
		public Fragment getItem(final int position) {

			// Each page gets its layout from this adapter's array and uses the helper as its close
			// listener, so page close buttons reach onClick.
			final StartTourFragment tourVer = StartTourFragment.newInstance(layouts[position]);
			tourVer.setOnClickListener(StartTourHelper.this);

			return tourVer;
		}

		@Override
		public int getCount() {
			return layouts.length;
		}

	}
}
