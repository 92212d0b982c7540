/*
 * Uses the main screen's drawer items and checks where each one leads. Settings opens
 * PreferenceActivity, whose downloads and streaming headers swap in their own fragments. About
 * shows the version and opens a browser for the privacy link. Help opens a NavigationActivity with
 * three pages, and exit stops the service and finishes the screen. select builds a fresh
 * MainActivity and fires one drawer item, shown reads the fragment in the settings container, and
 * collectTexts gathers the texts of a view tree.
 */
package com.obsatec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.obsatec.android.activity.NavigationActivity;
import com.obsatec.android.fragments.AboutFragment;
import com.obsatec.android.preferences.PreferencesFragment;
import com.obsatec.android.service.DownloadService;
import com.obsatec.android.settings.PreferenceActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void settingsChangesWhatTheServiceReads() {
        // Robolectric records the started intent without running it, so the intent is replayed to
        // build the real settings screen.
        Intent next = shadowOf(select(R.id.main_menu_settings)).getNextStartedActivity();
        assertEquals(PreferenceActivity.class.getName(), next.getComponent().getClassName());
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, next).setup().get();

        ((PreferenceFragmentCompat) shown(settings)).findPreference("pref_header_downloads").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PreferencesFragment torrentSettings = (PreferencesFragment) shown(settings);
        SwitchPreferenceCompat wifiOnly = torrentSettings.findPreference("preferences_only_on_wifi");
        // Reading the stored value first lets the test hold for either starting state: one click
        // must flip it.
        boolean before = PreferencesFragment.isOnWifi(settings);
        wifiOnly.performClick();
        assertEquals(!before, PreferencesFragment.isOnWifi(settings));
    }

    @Test
    public void streamingPortIsKeptAsANumberAndTheScreenOpensAgain() {
        Intent next = shadowOf(select(R.id.main_menu_settings)).getNextStartedActivity();
        // Both passes reuse the same intent. The first stores 8900 through the preference. The
        // second (null) opens a new screen without setting anything, so its summary must come from
        // the value the first pass saved.
        for (String port : new String[]{"8900", null}) {
            PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, next).setup().get();
            ((PreferenceFragmentCompat) shown(settings)).findPreference("pref_header_streaming").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            EditTextPreference portPreference = ((PreferenceFragmentCompat) shown(settings)).findPreference("streaming_port");
            if (port != null) {
                // what the preference's dialog does on OK
                assertTrue(portPreference.callChangeListener(port));
                portPreference.setText(port);
            }
            // The summary shows the stored port, which is 8900 in both passes.
            assertEquals("8900", portPreference.getSummary());

            // typing over the whole port in the preference's dialog
            portPreference.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The preference dialog is a DialogFragment added under the androidx preference tag to
            // the settings fragment's parent fragment manager.
            DialogFragment dialog = (DialogFragment) shown(settings).getParentFragmentManager()
                    .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
            EditText edit = dialog.requireDialog().findViewById(android.R.id.edit);
            // Replacing the whole length types 9000 over the old value. Nothing is saved, because
            // OK is never pressed.
            edit.getText().replace(0, edit.length(), "9000");
            assertEquals("9000", edit.getText().toString());
        }
    }

    @Test
    public void aboutShowsTheVersionAndThePrivacyLinkOpensTheBrowser() {
        Intent next = shadowOf(select(R.id.main_menu_about)).getNextStartedActivity();
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, next).setup().get();
        AboutFragment about = (AboutFragment) shown(settings);
        assertEquals("1.0", about.findPreference("pref_about_version").getSummary());

        about.findPreference("pref_about_privacy_policy").performClick();
        // The privacy click is recorded as an activity start on the settings screen. Only its
        // action and the start of its data are checked.
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("http://appsite.example/privacy"));
    }

    @Test
    public void helpShowsItsThreePages() {
        Intent next = shadowOf(select(R.id.main_menu_help)).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        NavigationActivity help = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = help.findViewById(R.id.pager);
        // The adapter must report three pages. After the pager moves to the last page, the texts
        // under the pager must include all three titles.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        List<CharSequence> texts = new ArrayList<>();
        collectTexts(pager, texts);
        assertTrue(texts.contains(help.getString(R.string.label_help1_title)));
        assertTrue(texts.contains(help.getString(R.string.label_help2_title)));
        assertTrue(texts.contains(help.getString(R.string.label_help3_title)));
    }

    @Test
    public void exitStopsTheServiceAndClosesTheScreen() {
        MainActivity main = select(R.id.main_menu_exit);
        assertTrue(main.isFinishing());
        // Exit must both finish MainActivity and record a stop of DownloadService.
        assertEquals(DownloadService.class.getName(),
                shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * The main screen after a tap on the drawer's item.
     */
    private static MainActivity select(int itemId) {
        // Each call builds a new MainActivity, so no test reuses another's screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.menu_drawer_layout);
        // Runs the item's action as a tap would, with flags 0.
        drawer.getMenu().performIdentifierAction(itemId, 0);
        return main;
    }

    private static Fragment shown(FragmentActivity activity) {
        // Returns whichever fragment is in the settings container right now, which changes after a
        // header click. Callers cast it to the type they expect.
        return activity.getSupportFragmentManager().findFragmentById(R.id.settings_fragmentContainer);
    }

    private static void collectTexts(View view, List<CharSequence> texts) {
        // Walks the tree depth first: a TextView adds its text and a group recurses into its
        // children in order. Other views add nothing, and hidden views are not skipped.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
