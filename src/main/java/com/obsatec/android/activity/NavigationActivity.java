/*
 * Opens settings or help from main menu ids. The static show logs an analytics event for either
 * id, then starts the settings screen directly for settings, or this activity with the help id as
 * an extra; any other id does nothing. onCreate adds the help fragment only on first creation.
 */
package com.obsatec.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obsatec.android.MediaGetApplication;
import com.obsatec.android.R;
import com.obsatec.android.fragments.MediaGetHelpFragment;
import com.obsatec.android.settings.PreferenceActivity;

public class NavigationActivity extends AppFragmentActivity {

    /**
     * Only settings and help are accepted; other ids return without starting anything or logging
     * analytics. Settings hands over to the settings screen.
     */
    public static void show(Context context, int menuId) {
        if (menuId == R.id.main_menu_settings) {
            MediaGetApplication.analyticsUserEvent("Section_Selection", "Select_Settings");
            context.startActivity(new Intent(context, PreferenceActivity.class));
            return;
        } else if (menuId == R.id.main_menu_help) {
            MediaGetApplication.analyticsUserEvent("Section_Selection", "Select_Help");
        } else {
            return;
        }

        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra("fragmentId", menuId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation savedInstanceState is not null, and the fragment is not added again.
        if (savedInstanceState == null) {
            MediaGetHelpFragment fragment = null;

            // A missing extra reads as 0, which matches no id and leaves the activity with no
            // fragment.
            int fragmentId = getIntent().getIntExtra("fragmentId", 0);

            if (fragmentId == R.id.main_menu_help) {
                setTitle(R.string.navigation_menu_help);
                fragment = MediaGetHelpFragment.newInstance();
            }

            if (fragment != null) {
                switchFragment(fragment);
            }
        }
    }
}
