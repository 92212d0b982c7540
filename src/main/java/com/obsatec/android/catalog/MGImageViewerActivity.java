/*
 * Shows catalog images full screen in one of two modes, chosen by an int extra stored under KEY.
 * POSTER shows a single image in one fragment container. SCREENS shows a set of screenshots that
 * the user swipes through in a ViewPager. In screenshot mode, onCreate reads the image list and
 * the start index from a bundle extra before it attaches the adapter, because the inner adapter
 * reads that list for both its page count and each page's content. Any other key value, including
 * the default -1 when the extra is absent, sets no content view.
 */
package com.obsatec.android.catalog;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsatec.android.R;

import java.util.ArrayList;

public class MGImageViewerActivity extends FragmentActivity {

    /**
     * Intent extra whose int value is POSTER or SCREENS; onCreate reads it with -1 as the default.
     */
    public final static String KEY = "ScrOrPos";
    /**
     * Filled only on the SCREENS path, and read by MyFragmentPagerAdapter for both getCount and
     * getItem.
     */
    private ArrayList<String> scrs;
    private int selected;

    //for Gallery
    private PagerAdapter pagerAdapter;
    private ViewPager pager;

    public static final int SCREENS = 1;
    public static final int POSTER = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int key = intent.getIntExtra(KEY, -1);
        if (key == POSTER){
            // The poster string comes from the "poster" extra, and replace() swaps out whatever
            // fragment poster_container currently holds.
            setContentView(R.layout.catalog_imageviewer_poster);
            String poster;
            poster = intent.getStringExtra("poster");
            Fragment scrfrag = MGImageViewerFragment.newInstance(poster);
            FragmentManager fragMan = getSupportFragmentManager();
            fragMan.beginTransaction().replace(R.id.poster_container, scrfrag).commit();
        }
        else if (key == SCREENS){
            setContentView(R.layout.catalog_imageviewer_container);

            // Expects a "databundle" extra holding an "images" list and a "position" int; getInt
            // yields 0 when "position" is missing, so the pager then opens on the first image.
            Bundle args = intent.getBundleExtra("databundle");
            scrs = (ArrayList) args.getSerializable("images");
            selected = args.getInt("position");

            pager = (ViewPager) findViewById(R.id.pager);
            // Built only after scrs is assigned, since setAdapter makes the pager ask getCount,
            // which reads scrs.size().
            pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                              @Override
                                              public void onPageSelected(int position) {
                                              }
                                              @Override
                                              public void onPageScrolled(int position, float positionOffset,
                                                                         int positionOffsetPixels) {
                                              }
                                              @Override
                                              public void onPageScrollStateChanged(int state) {
                                              }
                                          }
            );
            // Called after setAdapter so the index refers to existing pages; for example, position
            // 3 with five images opens on the fourth image.
            pager.setCurrentItem(selected);
        }
    }

    /**
     * Inner (non-static) class so that it can read the activity's scrs list.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
            // for that position yet, and it reuses existing fragments afterwards.
            Fragment scrfrag = MGImageViewerFragment.newInstance(scrs.get(position));
            return scrfrag;
        }
        @Override
        public int getCount() {
            return scrs.size();
        }
    }
}
