package com.obsatec.android.catalog;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obsatec.android.R;
import com.obsatec.android.libtorrent.Polls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The older catalog's tabs read their XML list from the fixed host (the stand-in) page by page.
 */
@RunWith(RobolectricTestRunner.class)
public class MGCatalogMainTabsTest {

    @Before
    public void setUp() throws Exception {
        // Started before the fragment is built, so its first requests find the server.
        StandInServer.start();
    }

    @Test
    public void theTabsListTheirEntriesAndLoadMoreUpToTheLastPage() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, MGCatalogMainTabs.newInstance()).commitNow();
        Polls.idle();
        HeaderFooterGridView fresh = grid(activity, MGCatalogMainTabs.FRAGMENT_NEW);
        HeaderFooterGridView popular = grid(activity, MGCatalogMainTabs.FRAGMENT_POPULAR);
        // 12 entries and the two footers (the load more button and its progress bar)
        Polls.await(() -> fresh.getAdapter().getCount() == 14 && popular.getAdapter().getCount() == 14, 20000);
        assertEquals("Notes", name(fresh, 0));
        assertEquals("Tower Builder", name(popular, 0));

        // Position 13 is the last of the 14 counted items and is cast to Button, so that is where
        // the load-more control sits.
        Button loadMore = (Button) fresh.getAdapter().getView(13, null, fresh);
        loadMore.performClick();
        // The count rising from 14 to 15 means the next page brought exactly one more item, which
        // is read at position 14.
        Polls.await(() -> fresh.getAdapter().getCount() == 15, 20000);
        assertEquals("Unit Converter", name(fresh, 14));
    }

    private static HeaderFooterGridView grid(FragmentActivity activity, int tab) {
        // The first fragment is MGCatalogMainTabs itself. Its pages live in its child manager
        // under the "android:switcher:<pager id>:<tab>" tag, and each page's view holds the grid.
        View page = activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView();
        return page.findViewById(R.id.catalogGridView);
    }

    private static String name(HeaderFooterGridView grid, int position) {
        // Passing a null convertView makes the adapter build a fresh row, whose name text is then
        // read.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.gridview_film_name)).getText().toString();
    }
}
