/*
 * Runs SearchActivityFull in Robolectric against the catalog that StandInServer serves:
 * suggestions, catalog and torrent results, filter and sort, and a download that ends in
 * DownloadService. setUp points the catalog URL at the server before any activity is built, so
 * every screen a test makes queries it. Tests read results through rows, which asks the screen's
 * RecyclerViewAdapter2 to create and bind one view per data item of a holder class, instead of
 * reading the list's laid-out children. await and Polls.await keep idling the main looper so
 * network answers get delivered. Preferences under getNonsyncPrefs and DownloadService's torrent
 * containers outlive one activity, and later screens in a test rely on them.
 */
package com.obsatec.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.obsatec.android.AddTorrentActivity;
import com.obsatec.android.MainActivity;
import com.obsatec.android.R;
import com.obsatec.android.adapters.RecyclerViewAdapter2;
import com.obsatec.android.data_holder.CatalogListDataHolder;
import com.obsatec.android.data_holder.SuggestDataHolder;
import com.obsatec.android.data_holder.TorrentFilterDataHolder;
import com.obsatec.android.data_holder.TorrentSearchDataHolder;
import com.obsatec.android.fragments.CatalogFragment;
import com.obsatec.android.libtorrent.Polls;
import com.obsatec.android.libtorrent.Seeder;
import com.obsatec.android.service.DownloadService;
import com.obsatec.android.torrents.TorrentContainer;
import com.obsatec.android.utils.Utils;
import com.obsatec.android.view.FilterView;
import com.obsatec.android.view.SortView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * The search screen against the stand-in catalog server: suggestions, the catalog and torrent
 * searches, filter and sort, and a download that reaches the main screen's list.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityFullTest {

    /**
     * Gives each test a fresh folder, deleted afterwards, for the seeded data file.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The application context, whose preferences every activity built in a test shares.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every search screen built afterwards asks the server that
        // start() returns for its suggestions and results.
        CatalogFragment.setCatalogUrl(context, StandInServer.start().baseUrl());
        // Marks the connection as Wi-Fi for the code that reads it through Polls.
        Polls.setWifi(context, true);
    }

    @Test
    public void typingAPartShowsTheCatalogsSuggestionsAndATapReturnsItsPage() throws Exception {
        // setup() runs create, start and resume, so the views exist before text is typed.
        SearchActivityFull search = Robolectric.buildActivity(SearchActivityFull.class).setup().get();
        ((EditText) search.findViewById(R.id.edit_text)).setText("sint");
        // The part "sint" gives exactly two suggestion rows; the second one is a series.
        List<View> rows = await(search, SuggestDataHolder.class, 2);
        assertEquals("Sintel", ((TextView) rows.get(0).findViewById(R.id.title_text_view)).getText().toString());
        assertEquals("2011 / series", ((TextView) rows.get(1).findViewById(R.id.summary_text_view)).getText().toString());

        // A tap on a suggestion finishes the screen with RESULT_OK and returns the suggested
        // page's path in the catalogue_url extra.
        rows.get(1).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("catalogue/series/sintel-making-of", shadowOf(search).getResultIntent().getStringExtra("catalogue_url"));
    }

    @Test
    public void aSearchListsTheCatalogMatchesAndTheTorrentsOfBothSearches() throws Exception {
        SearchActivityFull search = searchFor("sintel");
        // Both kinds of row come from separate network answers, so the wait lasts until one
        // catalog row and five torrent rows exist, for up to 20000 ms.
        Polls.await(() -> rows(search, CatalogListDataHolder.class).size() == 1
                && rows(search, TorrentSearchDataHolder.class).size() == 5, 20000);
        // the torrent search's and the DHT search's rows merged, by quality (best first), then size
        List<View> torrents = rows(search, TorrentSearchDataHolder.class);
        // Five rows in all, drawn from both searches and merged into one order.
        assertEquals(List.of("Sintel trailer", "Sintel 4K", "Sintel", "Sintel soundtrack", "Sintel (cam)"), titles(torrents));
        assertEquals("4.6 KB", text(torrents.get(0), R.id.size_text_view));
        assertEquals("3.0 GB", text(torrents.get(1), R.id.size_text_view));
        // the list shows its rows: the header and filter rows wrap their content
        RecyclerView list = search.findViewById(R.id.recycler_view);
        // rows binds its own detached copies, so this idle lets the real list lay out before its
        // children are counted.
        Polls.idle();
        assertTrue(list.getChildCount() > 3);

        // The single catalog row holds one child per matching page in list_layout; the first is
        // the movie page.
        ViewGroup catalog = (ViewGroup) rows(search, CatalogListDataHolder.class).get(0).findViewById(R.id.list_layout);
        assertEquals(2, catalog.getChildCount());
        catalog.getChildAt(0).performClick();
        assertEquals("catalogue/movies/sintel", shadowOf(search).getResultIntent().getStringExtra("catalogue_url"));
    }

    @Test
    public void aSearchStartedBeforeTheLastOneAnsweredShowsOnlyItsOwnRows() throws Exception {
        // This search is sent before the first one's answers have come, so a late "sintel" answer
        // must not add rows to this one.
        SearchActivityFull search = searchFor("sintel");
        EditText editText = search.findViewById(R.id.edit_text);
        editText.setText("bunny");
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // the clear button brings back the results in place of the suggestions
        View clear = search.findViewById(R.id.clear_button);
        // Suggestions for "bunny" can arrive after the search and replace the result rows, so each
        // poll taps clear until torrent rows are back.
        Polls.await(() -> {
            clear.performClick();
            return !rows(search, TorrentSearchDataHolder.class).isEmpty();
        }, 20000);
        // One more idle and tap, so a suggestion answer that came during the last poll is cleared
        // too before the rows are checked.
        Polls.idle();
        clear.performClick();
        // Exactly one row, Big Buck Bunny; none of the five sintel rows.
        assertEquals(List.of("Big Buck Bunny"), titles(await(search, TorrentSearchDataHolder.class, 1)));
    }

    @Test
    public void filterAndSortChangeTheRowsAndAreKept() throws Exception {
        SearchActivityFull search = searchFor("sintel");
        // All five rows are present before any filter, so the count of three below comes from the
        // filter.
        await(search, TorrentSearchDataHolder.class, 5);

        // filter_layout opens a FilterView as a direct child of root_layout, which child then
        // finds.
        rows(search, TorrentFilterDataHolder.class).get(0).findViewById(R.id.filter_layout).performClick();
        FilterView filter = child(search, FilterView.class);
        // The FilterView's children follow the Filter enum's order, so the MIDDLE ordinal picks
        // that choice; picking it also removes the view.
        filter.getChildAt(TorrentFilterDataHolder.Filter.MIDDLE.ordinal()).performClick();
        assertNull(child(search, FilterView.class));
        // the middle quality only, still by quality then size
        assertEquals(List.of("Sintel 4K", "Sintel", "Sintel soundtrack"), titles(await(search, TorrentSearchDataHolder.class, 3)));

        // The sort choice works the same way: a SortView in root_layout, one child per Sort
        // constant in ordinal order.
        rows(search, TorrentFilterDataHolder.class).get(0).findViewById(R.id.sort_layout).performClick();
        child(search, SortView.class).getChildAt(TorrentFilterDataHolder.Sort.SPEED.ordinal()).performClick();
        // peers, most first: 30, 25, 7
        List<String> bySpeed = List.of("Sintel soundtrack", "Sintel 4K", "Sintel");
        // The re-sort may land after the click, so the test waits for this exact order rather than
        // checking it at once.
        Polls.await(() -> titles(rows(search, TorrentSearchDataHolder.class)).equals(bySpeed), 10000);
        search.findViewById(R.id.clear_button).performClick();
        // Back closes the screen, so the next search runs in a new activity that only the stored
        // preferences connect to this one.
        search.findViewById(R.id.back_button).performClick();

        // the next search starts with the choice kept
        SearchActivityFull next = searchFor("sintel");
        assertEquals(bySpeed, titles(await(next, TorrentSearchDataHolder.class, 3)));
        // The preferences hold the enums' value fields rather than their ordinals; the default of
        // -1 makes a missing key fail.
        assertEquals(TorrentFilterDataHolder.Sort.SPEED.value, Utils.getNonsyncPrefs(context).getInt("searchSort", -1));
        assertEquals(TorrentFilterDataHolder.Filter.MIDDLE.value, Utils.getNonsyncPrefs(context).getInt("searchFilter", -1));
    }

    @Test
    public void aDownloadedResultOpensTheAddScreenAndReachesTheDownloadsList() throws Exception {
        // a seeder of the stand-in's data file, known to its tracker
        File data = new File(temp.newFolder("seed"), "sintel-trailer.txt");
        Files.copy(new File(StandInServer.DIR, "catalog/sintel-trailer.txt").toPath(), data.toPath());
        Seeder seeder = Seeder.start(data);
        // Registers the seeder with the tracker, so the download has a peer.
        announce(seeder);
        // Start id 1; held in a variable so the finally block can reach whichever service instance
        // is current.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            NavigationView drawer = main.findViewById(R.id.menu_drawer_layout);
            // Choosing the search menu item makes the main screen start the search screen for a
            // result with the SearchActivity request code.
            main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.main_menu_search));
            ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(ActivityResult.SearchActivity, open.requestCode);

            // Built from the started intent, so this search screen is the one whose result the
            // main screen waits for.
            SearchActivityFull search = searchFor(Robolectric.buildActivity(SearchActivityFull.class, open.intent), "sintel");
            // The first row, the trailer in the order checked above, is the file the seeder
            // serves.
            await(search, TorrentSearchDataHolder.class, 5).get(0).findViewById(R.id.download_image_view).performClick();
            // The add screen is started only once the result's torrent is at hand, so the test
            // waits for it.
            Polls.await(() -> shadowOf(search).peekNextStartedActivityForResult() != null, 20000);
            ShadowActivity.IntentForResult add = shadowOf(search).getNextStartedActivityForResult();
            assertEquals(ActivityResult.AddTorrentActivity, add.requestCode);

            addAndDownload(search, add, data);

            // a second search download: both torrents come back as themselves after a restart
            // (cleared first, so the new screen runs no search of the last query while this one is typed)
            search.findViewById(R.id.clear_button).performClick();
            // A second search screen of this test, started after the first screen's result was
            // delivered.
            SearchActivityFull second = searchFor("bunny");
            List<View> rows = await(second, TorrentSearchDataHolder.class, 1);
            // Chosen by title, since this search's row order is not fixed here.
            rows.get(titles(rows).indexOf("Big Buck Bunny")).findViewById(R.id.download_image_view).performClick();
            Polls.await(() -> shadowOf(second).peekNextStartedActivityForResult() != null, 20000);
            add(second, shadowOf(second).getNextStartedActivityForResult(), "big-buck-bunny.txt");
            // The container appears under the file name once the add has been processed.
            Polls.await(() -> DownloadService.getTorrentContainer("big-buck-bunny.txt") != null, 20000);
            // The first instance is destroyed and given FinalRemoveTorrents; a second one, start
            // id 2, must still find both torrents by name, so they are restored from what the
            // first left behind.
            service.destroy();
            service.get().FinalRemoveTorrents();
            service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 2);
            assertNotNull(DownloadService.getTorrentContainer(data.getName()));
            assertNotNull(DownloadService.getTorrentContainer("big-buck-bunny.txt"));
        } finally {
            // Runs on failure too, on the latest service instance, so no torrent or seeder
            // outlives the test.
            service.get().FinalRemoveTorrents();
            seeder.close();
        }
    }

    @Test
    public void anEmptyQueryDoesNothing() throws Exception {
        SearchActivityFull search = Robolectric.buildActivity(SearchActivityFull.class).setup().get();
        EditText editText = search.findViewById(R.id.edit_text);
        // An empty query submitted from the keyboard and from the search button.
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.findViewById(R.id.search_button).performClick();
        Polls.idle();
        assertFalse(search.isFinishing());
        // No row of any holder type, because every row's data is a
        // RecyclerViewAdapter2.DataHolder.
        assertTrue(rows(search, RecyclerViewAdapter2.DataHolder.class).isEmpty());
        // Nothing was stored as the query either; the default empty string is also what a missing
        // key gives.
        assertEquals("", Utils.getNonsyncPrefs(context).getString("search_query", ""));
    }

    /**
     * Builds a new search screen from a plain intent and runs the query on it.
     */
    private static SearchActivityFull searchFor(String query) throws InterruptedException {
        return searchFor(Robolectric.buildActivity(SearchActivityFull.class), query);
    }

    /**
     * Types the query, waits for its suggestions (which would replace the results if they came
     * later) and searches from the keyboard.
     */
    private static SearchActivityFull searchFor(ActivityController<SearchActivityFull> controller, String query)
            throws InterruptedException {
        SearchActivityFull search = controller.setup().get();
        EditText editText = search.findViewById(R.id.edit_text);
        editText.setText(query);
        // Waits up to 20000 ms.
        Polls.await(() -> !rows(search, SuggestDataHolder.class).isEmpty(), 20000);
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    /** Tells the stand-in's tracker where the seeder is, as the seeder's own announce would. */
    /**
     * Adds the torrent on the add screen that the activity started, the result sent back to it, and
     * waits until the list's torrent holds the seeded file.
     */
    public static void addAndDownload(Activity from, ShadowActivity.IntentForResult add, File data) throws Exception {
        // add returns once the add screen has shown the torrent's name and its result has reached
        // from.
        add(from, add, data.getName());

        // Read after add, so DownloadService already holds the container under the data file's
        // name.
        TorrentContainer torrent = DownloadService.getTorrentContainer(data.getName());
        // Up to 60000 ms, since the whole file must come from the seeder.
        Polls.await(() -> torrent.Progress == 100, 60000);
        // The saved copy under the torrent's SavePath must match the seeded file byte for byte.
        assertArrayEquals(Files.readAllBytes(data.toPath()),
                Files.readAllBytes(new File(torrent.SavePath, data.getName()).toPath()));
    }

    /** Adds the torrent of that name on the add screen that the activity started, the result sent back to it. */
    private static void add(Activity from, ShadowActivity.IntentForResult add, String name) throws Exception {
        // The add screen is built from the intent the caller started, so it gets the caller's
        // torrent.
        AddTorrentActivity addActivity = Robolectric.buildActivity(AddTorrentActivity.class, add.intent).setup().get();
        // The name field fills only after the torrent's metadata is read, so clicking add earlier
        // would find nothing to add.
        Polls.await(() -> name.equals(text(addActivity.findViewById(android.R.id.content), R.id.torrent_name)), 20000);
        shadowOf(addActivity).clickMenuItem(R.id.add_torrent_dialog_add_menu);
        // Robolectric does not deliver results between activities by itself, so the add screen's
        // result code and intent are handed to the caller here.
        shadowOf(from).receiveResult(add.intent, shadowOf(addActivity).getResultCode(), shadowOf(addActivity).getResultIntent());
    }

    /**
     * Turns the 40-character hex info hash into 20 raw bytes, two hex digits each: "0a" at
     * position 2i becomes byte 10. Decoding those bytes as ISO-8859-1 maps each byte to one
     * character, which URLEncoder then percent-encodes byte for byte.
     */
    public static void announce(Seeder seeder) throws Exception {
        byte[] hash = new byte[20];
        for (int i = 0; i < hash.length; i++) {
            hash[i] = (byte) Integer.parseInt(seeder.getInfoHash().substring(2 * i, 2 * i + 2), 16);
        }
        String url = "http://tracker.example/announce?info_hash="
                + URLEncoder.encode(new String(hash, StandardCharsets.ISO_8859_1), "ISO-8859-1")
                + "&port=" + seeder.getPort() + "&event=started";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The tracker must answer 200 before the test relies on it knowing the seeder.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    /** Waits until the list shows count rows of the holder's type; their bound views. */
    private static List<View> await(SearchActivityFull search, Class<?> type, int count) throws InterruptedException {
        // A deadline of 20000 ms; the loop also stops as soon as the count matches.
        long end = System.currentTimeMillis() + 20000;
        while (rows(search, type).size() != count && System.currentTimeMillis() < end) {
            Polls.idle();
        }
        // The message lists the titles actually seen, so a timeout shows what the list held
        // instead.
        assertEquals(titles(rows(search, type)).toString(), count, rows(search, type).size());
        return rows(search, type);
    }

    /** The list's rows of the holder's type, each made and bound by the screen's adapter. */
    private static List<View> rows(SearchActivityFull search, Class<?> type) {
        RecyclerView list = search.findViewById(R.id.recycler_view);
        RecyclerViewAdapter2 adapter = (RecyclerViewAdapter2) list.getAdapter();
        List<View> rows = new ArrayList<>();
        // A null data list gives no rows; getData is read again on each pass.
        for (int i = 0; adapter.getData() != null && i < adapter.getData().size(); i++) {
            if (type.isInstance(adapter.getData().get(i))) {
                // Each matching item gets a new holder of its view type, bound at its own
                // position, so the views exist even for rows scrolled out of the list.
                RecyclerViewAdapter2.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                rows.add(holder.itemView);
            }
        }
        return rows;
    }

    /**
     * Returns the first direct child of root_layout of the given type, or null when there is none,
     * as after a choice closes the filter view.
     */
    private static <T extends View> T child(SearchActivityFull search, Class<T> type) {
        ViewGroup root = search.findViewById(R.id.root_layout);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) {
                return type.cast(root.getChildAt(i));
            }
        }
        return null;
    }

    /**
     * The title_text_view text of each row, in the list's order.
     */
    private static List<String> titles(List<View> rows) {
        List<String> titles = new ArrayList<>();
        for (View row : rows) {
            titles.add(text(row, R.id.title_text_view));
        }
        return titles;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
