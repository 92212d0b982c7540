/*
 * Checks that MGImageViewerActivity chooses its layout from the KEY extra. With SCREENS it pages
 * the URL list found under "images" in the "databundle" bundle, opening at that bundle's
 * "position". With POSTER it hosts one fragment in the poster container for the "poster" URL.
 * Every page or poster fragment carries its URL as the "imageUrl" argument, which is what the
 * assertions read.
 */
package com.obsatec.android.catalog;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obsatec.android.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MGImageViewerActivityTest {

    @Test
    public void theScreenshotsArePagedFromTheChosenOneAndAPosterStandsAlone() {
        Bundle data = new Bundle();
        data.putSerializable("images", new ArrayList<>(Arrays.asList(
                "http://movies.mgshare.com/shots/1.png", "http://movies.mgshare.com/shots/2.png", "http://movies.mgshare.com/shots/3.png")));
        // Index 1 of the three URLs, so the pager must open on the second screenshot.
        data.putInt("position", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MGImageViewerActivity.class)
                .putExtra(MGImageViewerActivity.KEY, MGImageViewerActivity.SCREENS).putExtra("databundle", data);
        MGImageViewerActivity screens = Robolectric.buildActivity(MGImageViewerActivity.class, intent).setup().get();
        ViewPager pager = screens.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The fragment at the current page gets shots/2.png, the URL at the chosen index.
        assertEquals("http://movies.mgshare.com/shots/2.png", page(screens, 1).getArguments().getString("imageUrl"));
        // Without smooth scrolling, so the page change takes effect at once.
        pager.setCurrentItem(2, false);
        assertEquals("http://movies.mgshare.com/shots/3.png", page(screens, 2).getArguments().getString("imageUrl"));

        // The copied intent still holds the screenshot bundle, yet with KEY set to POSTER the
        // poster URL is what the container's fragment receives.
        MGImageViewerActivity poster = Robolectric.buildActivity(MGImageViewerActivity.class,
                new Intent(intent).putExtra(MGImageViewerActivity.KEY, MGImageViewerActivity.POSTER)
                        .putExtra("poster", "http://movies.mgshare.com/posters/1.png")).setup().get();
        assertEquals("http://movies.mgshare.com/posters/1.png", poster.getSupportFragmentManager()
                .findFragmentById(R.id.poster_container).getArguments().getString("imageUrl"));
    }

    /** The pager's fragment at the position (FragmentPagerAdapter's tag). */
    private static Fragment page(MGImageViewerActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }
}
