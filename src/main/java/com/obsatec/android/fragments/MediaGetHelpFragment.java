/*
 * Help screen: a pager of three MediaGetHelpTabFragment pages, one per position, with an icon
 * indicator bound to the pager. The adapter builds each page from its position index. With two
 * offscreen pages kept on each side and only three pages, every page stays alive once created.
 * Only the visible page is resumed.
 */
package com.obsatec.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsatec.android.R;
import com.obsatec.android.view.IconPageIndicator;

public class MediaGetHelpFragment extends AppFragment {

    public static final String TAG = "MediaGetHelpFragment";

    public static MediaGetHelpFragment newInstance() {
        return new MediaGetHelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager pager = view.findViewById(R.id.pager);
        MyFragmentPagerAdapter mAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(mAdapter);

        IconPageIndicator indicator = view.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
    }

    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when no fragment exists yet for the position; the index 0 to 2 selects
            // the tab's content.
            return MediaGetHelpTabFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Fixed page count, which must agree with the positions newInstance accepts.
            return 3;
        }
    }
}
