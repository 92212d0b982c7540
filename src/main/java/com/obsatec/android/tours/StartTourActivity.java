/*
 * Runs a six-page swipeable start tour in a ViewPager with an icon indicator, stores false under
 * "tour.start.key" in the default preferences, and sends a "Start_tour" screen-view hit. Every
 * page fragment gets the same click listener, which finishes the activity. The listener is handed
 * out in two places: when the adapter creates a page, and when any StartTourFragment attaches.
 * Back presses do nothing.
 */
package com.obsatec.android.tours;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obsatec.android.MediaGetApplication;
import com.obsatec.android.R;
import com.obsatec.android.view.IconPageIndicator;

public class StartTourActivity extends FragmentActivity {

    /**
     * Shared by all pages; a click on any page closes the tour.
     */
    private View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StartTourActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_activity);

        PagerAdapter adapter = new FastTourAdapter(getSupportFragmentManager());

        ViewPager pager = (ViewPager) findViewById(R.id.pager);

        // Keeps two pages on each side of the current one alive, so swiping between nearby pages
        // does not rebuild their fragments.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);

        IconPageIndicator indicator = (IconPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // apply() writes in the background and does not wait for the disk write.
        preferences.edit().putBoolean("tour.start.key", false).apply();

        Tracker tracker = ((MediaGetApplication) getApplication()).getDefaultTracker();
        tracker.setScreenName("Start_tour");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Fragments restored by the fragment manager after the activity is recreated skip getItem,
        // so the listener is also set here.
        if (fragment instanceof StartTourFragment) {
            ((StartTourFragment) fragment).setOnClickListener(ocl);
        }
    }

    private class FastTourAdapter extends FragmentPagerAdapter {

        public FastTourAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The tour's pages are the start tour's first six layouts.
            StartTourFragment fragment = StartTourFragment.newInstance(StartTourHelper.LAYOUTS[position]);
            fragment.setOnClickListener(ocl);
            return fragment;
        }

        @Override
        public int getCount() {
            // getItem indexes StartTourHelper.LAYOUTS with positions 0 to 5, so this count must
            // not exceed that array's length.
            return 6;
        }
    }
}
