/*
 * Walks the store library through one flow against StandInServer: the promo tab's paged list, an
 * app's details, its screenshot viewer, install and share. The rows come from the server, are also
 * stored through Model, and are read by binding adapter rows directly. Each step takes the intent
 * the previous screen recorded and builds the next activity from it, and Polls waits on the
 * asynchronous loads.
 */
package lib.app.store.store_activity;

import static com.obsatec.android.utils.ShareUtilsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatec.android.libtorrent.Polls;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.app.store.R;
import lib.app.store.app_activity.AppActivity;
import lib.app.store.images_activity.ImagesActivity;
import lib.app.store.models.AppModel;
import lib.app.store.models.DbProvider;
import lib.app.store.models.Model;
import lib.app.store.view.TouchImageView;
import lib.app.store.view.ViewPagerIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The store library against the stand-in of its XML API (stubs/standin/store.xml): one flow, as
 * its DbHelper is one database for the whole process.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void browseOpenAnAppItsScreenshotsInstallAndShare() throws Exception {
        // The server must be up before any screen issues a request.
        StandInServer.start();
        // Android creates the manifest's providers as the process starts; Robolectric only when first asked
        Robolectric.setupContentProvider(DbProvider.class);
        // Screenshots load through Picasso, whose provider is set up alongside DbProvider.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // This plain host only serves to record the intent StoreActivity.show starts, which is
        // then replayed.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StoreActivity.show(host, "Store");
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();

        // tab 0: the first page of the promo apps, then the next page once the list is scrolled to its end
        RecyclerView list = tab(store, 0).requireView().findViewById(R.id.recycler_view);
        Polls.await(() -> titles(list).size() == 10, 60000);
        // Idling lets pending work settle, so the list does not change between the count check and
        // the title check.
        Polls.idle();
        assertEquals(Arrays.asList("Quick Notes", "Sky Weather", "Pocket Radio", "Photo Frame", "Word Trainer",
                "Run Tracker", "Recipe Box", "Night Light", "Metro Map", "Budget Book"), titles(list));
        // Scrolling to the last row asks for the next page, which adds exactly 2 titles and brings
        // the list to 12.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Polls.await(() -> titles(list).size() == 12, 60000);
        assertEquals(Arrays.asList("Sleep Sounds", "City Guide"), titles(list).subList(10, 12));
        // The rows are stored with tabIndex 0 in load order, so the 12th stored row is the last
        // one fetched.
        List<AppModel> stored = Model.getModelsByQuery(context, AppModel.class, "tabIndex=?", new String[]{"0"});
        assertEquals(12, stored.size());
        assertEquals("City Guide", stored.get(11).getTitle());
        // the API's requests and answers are not logged to shared storage
        assertFalse(new File(Environment.getExternalStorageDirectory(), "lib.app.store").exists());

        // a row opens the app's details, and its screenshots come after
        row(list, 1).itemView.findViewById(R.id.click_layout).performClick();
        AppActivity app = Robolectric.buildActivity(AppActivity.class, shadowOf(store).getNextStartedActivity())
                .setup().get();
        assertEquals("Quick Notes", text(app, R.id.title_text_view));
        // The size and install count arrive as values the screen formats as text.
        assertEquals("4.2 MB", text(app, R.id.size_text_view));
        assertEquals("125.0K installs", text(app, R.id.installs_text_view));
        RecyclerView screenshots = app.findViewById(R.id.recycler_view);
        // The screenshot adapter is set only once its data loads, so both its presence and its 3
        // items are awaited.
        Polls.await(() -> screenshots.getAdapter() != null && screenshots.getAdapter().getItemCount() == 3, 60000);
        assertEquals(View.VISIBLE, app.findViewById(R.id.screen_box).getVisibility());

        // a screenshot opens the viewer on that image
        row(screenshots, 1).itemView.performClick();
        ImagesActivity images = Robolectric.buildActivity(ImagesActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        // The viewer opens at index 1, the screenshot that was clicked.
        assertEquals(1, ((ViewPagerIndicator) images.findViewById(R.id.view_pager_indicator)).getItemIndex());
        ViewGroup container = images.findViewById(R.id.container);
        assertTrue(container.getChildAt(0) instanceof TouchImageView);
        // The previous button shows because index 1 is not the first image.
        assertEquals(View.VISIBLE, images.findViewById(R.id.prev_button).getVisibility());

        // install follows the direct link to the market link and opens it once
        View install = app.findViewById(R.id.install_button);
        install.performClick();
        // The button is disabled while the link is resolved and enabled again afterwards, which
        // marks the end.
        Polls.await(install::isEnabled, 60000);
        List<Intent> started = new ArrayList<>();
        // Every recorded intent is drained so the count proves the link opened exactly once.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(intent);
        }
        assertEquals(1, started.size());
        assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
        assertEquals(Uri.parse("market://details?id=org.example.quicknotes"), started.get(0).getData());

        // share offers the VK app only, and there is none here
        app.findViewById(R.id.vk_share_button).performClick();
        assertEquals(context.getString(R.string.share_app_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static Fragment tab(StoreActivity store, int index) {
        // The tabs are child fragments of the fragment in container, matched by their KEY_INDEX
        // argument.
        Fragment storeFragment = store.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment fragment : storeFragment.getChildFragmentManager().getFragments()) {
            if (fragment.requireArguments().getInt(TabFragment.KEY_INDEX) == index) {
                return fragment;
            }
        }
        throw new AssertionError("no tab " + index);
    }

    /** The titles of the app rows the list holds. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Only view type 0 rows are app rows, and other rows are skipped.
            if (list.getAdapter().getItemViewType(position) == 0) {
                titles.add(((TextView) row(list, position).itemView.findViewById(R.id.title_text_view)).getText().toString());
            }
        }
        return titles;
    }

    private static String text(AppActivity app, int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }
}
