/*
 * Builds the store screen: a ViewPager with one TabFragment per title in the store_tabs array. The
 * page count and titles come from that array, and each position is passed to
 * TabFragment.newInstance. The top padding is applied only when the argument flag is set and the
 * theme resolves actionBarSize.
 */
package lib.app.store.store_activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import lib.app.store.R;

/**
 * The store's tabs: one TabFragment page per tab title in a ViewPager. With the argument
 * "isToolbarPadding" the pages start below the toolbar that lies over them.
 */
public class StoreFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);

        TypedValue toolbarHeight = new TypedValue();
        // Without arguments, or with the flag false, no padding is applied. The same is true when
        // the theme has no actionBarSize.
        if (getArguments() != null && getArguments().getBoolean("isToolbarPadding")
                && requireContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, toolbarHeight, true)) {
            // Converts the resolved dimension value into pixels for the current display metrics.
            view.setPadding(0, TypedValue.complexToDimensionPixelSize(toolbarHeight.data, getResources().getDisplayMetrics()), 0, 0);
        }

        final String[] titles = getResources().getStringArray(R.array.store_tabs);
        ViewPager viewPager = view.findViewById(R.id.view_pager);
        // Child fragment manager, because the pages belong to this fragment. Only the visible page
        // is resumed, and the others stay started.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Called only when no fragment exists yet for the position, so the same position
                // can reuse the fragment created earlier.
                return TabFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        return view;
    }
}
