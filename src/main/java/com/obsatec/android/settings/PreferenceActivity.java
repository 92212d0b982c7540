/*
 * Hosts the settings fragments in one container. It starts on the headers list, or on a fragment
 * whose class is named in the start intent. Each header's fragment replaces the current one on the
 * back stack, so Back and Up return to the list.
 */
package com.obsatec.android.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.obsatec.android.R;
import com.obsatec.android.activity.AppActivity;
import com.obsatec.android.fragments.AboutFragment;

/**
 * The settings screen: the list of headers (xml/pref_headers); a header opens its settings
 * fragment in the same container, and Back returns to the list.
 */
public class PreferenceActivity extends AppActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * Intent extra holding the class name of the fragment to open first instead of the headers.
     */
    private static final String EXTRA_FRAGMENT = "fragment";

    /**
     * The callback, when given, gets the screen's result once it closes.
     */
    public static void show(Activity activity, ActivityResultCallback<ActivityResult> callback) {
        Intent intent = new Intent(activity, PreferenceActivity.class);
        // A result callback needs an AppActivity; any other caller, or a null callback, gets a
        // plain start and no result.
        if (callback != null && activity instanceof AppActivity) {
            ((AppActivity) activity).startActivityForResult(intent, callback);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the screen on the about header's page.
     */
    public static void showAbout(Activity activity) {
        activity.startActivity(new Intent(activity, PreferenceActivity.class)
                .putExtra(EXTRA_FRAGMENT, AboutFragment.class.getName()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After a recreation the fragment manager restores the shown fragment, so only a fresh
        // start adds one.
        if (savedInstanceState == null) {
            // A named class is built through the fragment factory, so it needs a public
            // no-argument constructor.
            String fragmentName = getIntent().getStringExtra(EXTRA_FRAGMENT);
            Fragment fragment = fragmentName == null ? new HeadersFragment()
                    : getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentName);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_fragmentContainer, fragment).commit();
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), pref.getFragment());
        // Added to the back stack, so Back pops to the headers instead of closing the screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_fragmentContainer, fragment).addToBackStack(null).commit();
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as Back: from a page it returns to the headers, and from the headers it closes
        // the screen.
        onBackPressed();
        return true;
    }

    /**
     * Public and static so that the framework can recreate it on its own.
     */
    public static class HeadersFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_headers, rootKey);
        }
    }
}
