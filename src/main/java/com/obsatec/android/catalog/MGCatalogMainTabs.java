/*
 * Shows a two-page swipeable catalog. It inflates a container holding a ViewPager and a tab
 * indicator, then fills the pager through an adapter on the child fragment manager. The adapter
 * maps page 0 to the "new" list and page 1 to the "popular" list, building each with
 * MGCatalogTabFragment.newInstance and titling it from string resources. The indicator is bound
 * only after the adapter is set, so it can read the page count and titles.
 */
package com.obsatec.android.catalog;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsatec.android.R;
import com.obsatec.android.view.TabPageIndicator;

public class MGCatalogMainTabs extends Fragment {

    /**
     * Must equal the number of positions handled in getItem and getPageTitle, which covers
     * positions 0 and 1.
     */
    public static final int FRAGMENTS_COUNT = 2;

    public static final int FRAGMENT_NEW = 0;

    public static final int FRAGMENT_POPULAR = 1;

    public static MGCatalogMainTabs newInstance() {
        return new MGCatalogMainTabs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.catalog_vpi_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        FragmentPagerAdapter adapter = new TorrentsListsAdapter(getChildFragmentManager());

        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // A limit of 1 keeps the neighbouring page alive, so with two pages both tab fragments
        // stay created while swiping.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
    }

    private class TorrentsListsAdapter extends FragmentPagerAdapter {
        public TorrentsListsAdapter(FragmentManager fm) {
            super(fm);
        }

        public int getCount() {
            return FRAGMENTS_COUNT;
        }

        public Fragment getItem(int position) {
            MGCatalogTabFragment frag = null;
            switch (position) {
                case FRAGMENT_NEW:
                    // FRAGMENT_NEW and FRAGMENT_POPULAR are passed straight through as tab ids, so
                    // they rely on equalling TAB_NEW (0) and TAB_POPULAR (1).
                    frag = MGCatalogTabFragment.newInstance(FRAGMENT_NEW);
                    break;
                case FRAGMENT_POPULAR:
                    frag = MGCatalogTabFragment.newInstance(FRAGMENT_POPULAR);
                    break;
            }
            return frag;
        }

        public CharSequence getPageTitle(int position) {
            CharSequence title = null;
            switch (position) {
                case FRAGMENT_NEW:
                    // getActivity is used for resources, so titles are only requested while this
                    // fragment is attached.
                    title = getActivity().getText(R.string.catalog_tab_new);
                    break;
                case FRAGMENT_POPULAR:
                    title = getActivity().getText(R.string.catalog_tab_popular);
                    break;
            }
            return title;
        }
    }
}
