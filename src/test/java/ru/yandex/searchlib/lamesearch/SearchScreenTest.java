/*
 * Each test starts the server with StandInServer.start, opens the search screen (MainActivity)
 * with Robolectric, and then types into the omnibox or clicks its buttons. Suggestions, history
 * and app matches appear asynchronously, so the tests wait with Polls.await for the expected text.
 * The helpers read the visible text views under a list in layout order, find a results row by its
 * text, and unwrap the results page URL from a started intent.
 */
package ru.yandex.searchlib.lamesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.obsatec.android.libtorrent.Polls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ru.yandex.searchlib.R;
import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.SearchLibTestApplication;
import ru.yandex.searchlib.StandalonePreferencesManager;
import ru.yandex.searchlib.search.suggest.SuggestionsSearchProvider;
import standin.SearchLibSuggestApi;
import standin.StandInServer;

/**
 * The search library's search screen (lamesearch.MainActivity) with the stand-in's suggest server:
 * suggestions, history, applications, voice search and its settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SearchLibTestApplication.class)
public class SearchScreenTest {

    /**
     * Set by open and read by type, row and results, so open must run before any of them.
     */
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    private MainActivity open() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /**
     * setText fires the field's text watchers, as typing would, and so starts the query.
     */
    private void type(String text) {
        ((EditText) activity.findViewById(R.id.omnibox_query)).setText(text);
    }

    /** The texts of the visible text views under the view, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view hides its whole subtree, even children that are themselves visible.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // A text view, EditText included, is a leaf here: its text is taken and nothing under it
        // is walked.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The row of the results list that shows the text. */
    private View row(String text) {
        // The parent of the first text view with this text, found depth first, stands for the row.
        return (View) viewWithText(activity.findViewById(R.id.providersList), text).getParent();
    }

    private static View viewWithText(View view, String text) {
        // contentEquals compares the view's CharSequence by its characters, so styled text still
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private List<String> results() {
        return texts(activity.findViewById(R.id.providersList));
    }

    @Test
    public void typingAPartShowsTheMatchingSuggestionsAndTheFact() throws Exception {
        open();
        type("wea");

        View suggests = activity.findViewById(R.id.suggests);
        // The fact's text comes from the suggest server and may arrive later than the plain
        // suggestions, so the test waits for it before checking the whole list.
        Polls.await(() -> texts(suggests).contains("Sunny, 21°"), 15000);
        // the fact box (the view's first child) and the one other suggestion's chip
        assertEquals(Arrays.asList("weather", "Sunny, 21°", "weather tomorrow"), texts(suggests));
    }

    @Test
    public void aSearchOpensTheResultsPageAndStaysInHistoryUntilDeleted() throws Exception {
        open();
        type("torrent client");
        activity.findViewById(R.id.omnibox_btn_search).performClick();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URL is unwrapped first, so these checks hold whether or not the search went through
        // the location URL.
        Uri results = resultsUrl(view);
        assertEquals("search.example", results.getHost());
        assertEquals("torrent client", results.getQueryParameter("text"));

        // With the query cleared, the list shows the history, and the search just made must appear
        // in it.
        activity.findViewById(R.id.omnibox_clear_query).performClick();
        Polls.await(() -> results().contains("torrent client"), 10000);

        row("torrent client").performLongClick();
        // The first item of the long-click dialog deletes the entry: the wait and the empty stored
        // history that follow both depend on it.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Polls.await(() -> !results().contains("torrent client"), 10000);
        assertTrue(new StandalonePreferencesManager(SearchLibInternalCommon.getPreferencesManager())
                .getHistory().isEmpty());
    }

    @Test
    public void anInstalledApplicationIsFoundByItsName() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.NotesActivity");
        shadowOf(pm).addActivityIfNotPresent(notes).nonLocalizedLabel = "Notes";
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher filter makes the registered activity count as an installed application, so
        // the prefix "not" can match its label "Notes".
        shadowOf(pm).addIntentFilterForActivity(notes, launcher);

        open();
        type("not");
        Polls.await(() -> results().contains("Notes"), 15000);

        row("Notes").performClick();
        assertEquals(notes, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void aRecognizedPhraseBecomesTheQuery() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "org.example.speech";
        recognizer.activityInfo.name = "org.example.speech.RecognizeActivity";
        shadowOf(pm).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "org.example.speech";
        service.serviceInfo.name = "org.example.speech.RecognitionService";
        // A recognizer activity and a RecognitionService are both registered so that voice search
        // has something to resolve to on the machine.
        shadowOf(pm).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);

        open();
        activity.findViewById(R.id.omnibox_voice_search).performClick();
        // Idling lets the click create the SpeechRecognizer before the test drives it through its
        // shadow.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSpeechRecognizer speech = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        speech.triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("weather today")));
        speech.triggerOnResults(results);
        // The recognition results are delivered on the main looper, so it is idled before the
        // query and the started search are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("weather today", ((EditText) activity.findViewById(R.id.omnibox_query)).getText().toString());
        Uri search = resultsUrl(shadowOf(activity).getNextStartedActivity());
        assertEquals("weather today", search.getQueryParameter("text"));
        // qvoice=1 marks the search as made by voice.
        assertEquals("1", search.getQueryParameter("qvoice"));
        // the recognizer's audio and language went up under their own names
        Polls.await(() -> !SearchLibSuggestApi.voiceUploads.isEmpty(), 10000);
        // The newest upload is the one made by this test.
        Map<String, String> upload = SearchLibSuggestApi.voiceUploads.get(SearchLibSuggestApi.voiceUploads.size() - 1);
        assertEquals("ru-Ru", upload.get("lang"));
        // The transcript is the recognized phrase followed by a newline.
        assertEquals("weather today\n", upload.get("transcripts"));
    }

    @Test
    public void aSettingsChangeReachesTheLibrarysPreferences() throws Exception {
        open();
        activity.findViewById(R.id.omnibox_menu).performClick();
        // The menu opens the settings screen for a result, and that screen is built from the
        // recorded intent.
        Intent settingsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class, settingsIntent).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertFalse(SearchLibInternalCommon.getNotificationPreferences().isNotificationEnabled());

        // Clicking the provider's preference turns suggestions off, and clicking the notification
        // checkbox turns notifications on; both changes must show up in the library's own
        // preferences.
        fragment.findPreference("SuggestionsSearchProvider").performClick();
        Preference bar = fragment.findPreference("notificationCheckBox");
        bar.performClick();

        assertFalse(SearchLibInternalCommon.getPreferencesManager()
                .getIsProviderEnabled(SuggestionsSearchProvider.class.getName()));
        assertTrue(SearchLibInternalCommon.getNotificationPreferences().isNotificationEnabled());
        // The settings screen reports RESULT_OK back to the search screen.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    /**
     * The results page's URL. Where the machine has a network address the library sends the search
     * through its location (LBS) URL: the page's URL travels in its "url" parameter.
     */
    private static Uri resultsUrl(Intent view) {
        // Without a "url" parameter, the intent's data is the results page itself.
        String inner = view.getData().getQueryParameter("url");
        return inner == null ? view.getData() : Uri.parse(inner);
    }
}
