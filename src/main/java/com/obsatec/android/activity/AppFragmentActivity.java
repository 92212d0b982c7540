/*
 * Sets up a toolbar whose up arrow closes the activity and shows one fragment at a time in
 * fragment_container.
 */
package com.obsatec.android.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obsatec.android.R;

/**
 * An activity that shows one fragment at a time in its container.
 */
public class AppFragmentActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public void switchFragment(Fragment fragment) {
        // Replace removes the previous fragment, and no back-stack entry is added, so Back leaves
        // the activity rather than returning to it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply closes this screen instead of navigating to a parent activity.
        finish();
        return true;
    }
}
