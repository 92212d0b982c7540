package ru.yandex.searchlib.lamesearch;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import ru.yandex.searchlib.R;

/**
 * The search library's settings screen: search sources, notification bar and about.
 */
public class MainSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the fragment manager restores the fragment on recreation
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsPreferencesFragment())
                    .commit();
        }
    }

    /**
     * The library's preference screens.
     */
    public static class SettingsPreferencesFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.lamesearch_z_preferences_search);
            addPreferencesFromResource(R.xml.lamesearch_z_preferences_notification_bar);
            addPreferencesFromResource(R.xml.lamesearch_z_preferences_about);
        }
    }
}
