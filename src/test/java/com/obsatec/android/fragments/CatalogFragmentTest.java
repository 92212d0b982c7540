package com.obsatec.android.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;
import com.obsatec.android.MainActivity;
import com.obsatec.android.R;
import com.obsatec.android.activity.ActivityResult;
import com.obsatec.android.activity.CatalogActivity;
import com.obsatec.android.activity.LoginActivity;
import com.obsatec.android.activity.SearchActivityFullTest;
import com.obsatec.android.libtorrent.Polls;
import com.obsatec.android.libtorrent.Seeder;
import com.obsatec.android.service.DownloadService;
import com.obsatec.android.utils.JsInterface;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * The catalog's WebView screen in the main screen and on its own, against the stand-in's catalog
 * pages; the page's calls to the bridge are made as the page would make them.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogFragmentTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private String base;

    @Before
    public void setUp() throws Exception {
        // The paths below are appended straight to base, so it must end with a slash.
        base = StandInServer.start().baseUrl();
        CatalogFragment.setCatalogUrl(context, base);
        Polls.setWifi(context, true);
    }

    @Test
    public void theDrawersCatalogBookmarksAndHistoryLoadTheirPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page behind the catalog item lists Elephants Dream, and the screen title becomes
        // Catalog.
        assertTrue(page(open(main, R.id.main_menu_catalog)).contains("Elephants Dream"));
        assertEquals("Catalog", main.getTitle().toString());
        String bookmarks = page(open(main, R.id.main_menu_bookmarks));
        assertTrue(bookmarks.contains("Tears of Steel"));
        // Bookmarks get their own page, not the catalog's list.
        assertFalse(bookmarks.contains("Elephants Dream"));
        String history = open(main, R.id.main_menu_history);
        // History is loaded from the catalogue/history path with a query string.
        assertTrue(history.startsWith(base + "catalogue/history/?"));
        assertTrue(page(history).contains("Sintel: the making of"));

        // the drawer's downloads brings the list back
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.menu_drawer_layout))
                .getMenu().findItem(R.id.main_menu_downloads));
        // Lets the fragment replacement run before the container is checked.
        Polls.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MediaGetDownloadsFragment);
    }

    @Test
    public void theStandaloneCatalogOpensTheSectionThroughTheRedirect() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // show only starts an intent, which the shadow records and the next line takes.
        CatalogActivity.show(from, R.id.main_menu_bookmarks);
        Intent intent = shadowOf(from).getNextStartedActivity();
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        // The standalone screen loads a redirect URL, which page() follows to the bookmarks
        // content.
        String url = shadowOf((WebView) catalog.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(base + "redirect/?"));
        assertTrue(page(url).contains("Big Buck Bunny"));
    }

    @Test
    public void aMagnetFromThePageOpensTheAddScreenAndReachesTheDownloadsList() throws Exception {
        File data = new File(temp.newFolder("seed"), "sintel-trailer.txt");
        Files.copy(new File(StandInServer.DIR, "catalog/sintel-trailer.txt").toPath(), data.toPath());
        Seeder seeder = Seeder.start(data);
        SearchActivityFullTest.announce(seeder);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            open(main, R.id.main_menu_catalog);
            // Group 1 is the text inside magnetDownload('...') in the link labelled Sintel trailer
            // on the movie page.
            Matcher magnet = Pattern.compile("magnetDownload\\('([^']*)'\\)\">Sintel trailer")
                    .matcher(page(base + "catalogue/movies/sintel/"));
            assertTrue(magnet.find());
            // Called as the page's link would call it; idling then lets the resulting activity
            // start.
            bridge(main).magnetDownload(magnet.group(1));
            Polls.idle();

            // The magnet arrives as the data URI of an add screen started for result with the
            // AddTorrentActivity request code.
            ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(ActivityResult.AddTorrentActivity, add.requestCode);
            assertEquals(magnet.group(1), add.intent.getData().toString());
            // Hands the add intent and the seeded file to SearchActivityFullTest's helper.
            SearchActivityFullTest.addAndDownload(main, add, data);
        } finally {
            // Inside finally, so a failed assertion still empties the shared torrent list and
            // closes the seeder.
            service.get().FinalRemoveTorrents();
            seeder.close();
        }
    }

    @Test
    public void theTokensReachThePageSilentlyOrAfterTheLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(main, R.id.main_menu_catalog);
        WebView webView = webView(main);
        JsInterface bridge = bridge(main);

        // Tokens are saved first, so silent mode can send them to the page with no login screen.
        AuthFragment.saveUser(context, new JSONObject("{\"data\": {\"access_token\": \"a1\", \"refresh_token\": \"r1\"}}"),
                "email", "user@example.org", "User", "");
        bridge.authRequest("silent");
        Polls.idle();
        // The tokens are passed as a JSON string, escaped inside a javascript: URL that calls
        // window.setExternalParams.
        assertEquals("javascript:window.setExternalParams(\"{\\\"access_token\\\": \\\"a1\\\", \\\"refresh_token\\\": \\\"r1\\\"}\")",
                shadowOf(webView).getLastLoadedUrl());

        // the page's sign-in: the login screen's result is sent to the page
        bridge.authRequest("login");
        Polls.idle();
        // Login mode starts LoginActivity for a result instead.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Saved again before the result arrives, so a URL holding a2 shows the tokens are read
        // when the result comes in.
        AuthFragment.saveUser(context, new JSONObject("{\"data\": {\"access_token\": \"a2\", \"refresh_token\": \"r2\"}}"),
                "email", "user@example.org", "User", "");
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("a2"));
    }

    @Test
    public void linksOffTheCatalogGoOutsideAndTheBackButtonLeavesTheCatalog() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(main, R.id.main_menu_catalog);
        WebView webView = webView(main);
        // false: a URL under base stays in the WebView.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "catalogue/movies/sintel/"));

        // true: any other web address is handed to an ACTION_VIEW intent.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.org/page"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/page", browser.getDataString());

        // A mailto link becomes ACTION_SEND with only the address, without its query, in
        // EXTRA_EMAIL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@example.org?subject=Hi"));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"help@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Back from the page swaps the downloads list in and resets the title to the app name.
        bridge(main).onBackClick();
        Polls.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MediaGetDownloadsFragment);
        assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
    }

    /** Picks the drawer's item; the URL that the catalog's WebView loaded. */
    private static String open(MainActivity main, int id) throws InterruptedException {
        NavigationView drawer = main.findViewById(R.id.menu_drawer_layout);
        main.onNavigationItemSelected(drawer.getMenu().findItem(id));
        Polls.idle();
        // Read after idling, so the URL is the one the new fragment's WebView just loaded.
        return shadowOf(webView(main)).getLastLoadedUrl();
    }

    private static WebView webView(MainActivity main) {
        // The fragment's root view is the WebView itself.
        return (WebView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private static JsInterface bridge(MainActivity main) {
        // Fetched by the name it was registered under, so calls reach the same object the page
        // would reach.
        return (JsInterface) shadowOf(webView(main)).getJavascriptInterface(JsInterface.INTERFACE);
    }

    /** The page at the URL, as the WebView would get it (redirects followed). */
    private static String page(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // HttpURLConnection follows same-protocol redirects, so 200 is the final page's status.
        // The URL is used as the failure message.
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
