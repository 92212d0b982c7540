/*
 * Shows SettingsFragment in the screen's whole content area. Other screens open it through
 * actionStartActivityForResult and pass their own request code.
 */
package ru.yandex.searchlib.lamesearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The search library's settings screen (SettingsFragment: search sources, notification bar and
 * about). It answers RESULT_OK, so the search screen that opened it reloads its sources.
 */
public class MainSettingsActivity extends AppCompatActivity {

    public static void actionStartActivityForResult(@NonNull Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MainSettingsActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set as soon as the screen is created, so even leaving at once with back reports
        // RESULT_OK; without this call the caller would get RESULT_CANCELED.
        setResult(RESULT_OK);
        // the fragment manager restores the fragment on recreation
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
