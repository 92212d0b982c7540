package com.obsatec.android.settings;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.obsatec.android.activity.AppActivity;

/**
 * Interim, for PartnerApi.showBanner only: the settings screen's entry point. The settings
 * screen of the main menu's issue replaces this file.
 */
public class PreferenceActivity extends AppActivity {

    /**
     * The callback, when given, gets the screen's result once it closes.
     */
    public static void show(Activity activity, ActivityResultCallback<ActivityResult> callback) {
        Intent intent = new Intent(activity, PreferenceActivity.class);
        if (callback != null && activity instanceof AppActivity) {
            ((AppActivity) activity).startActivityForResult(intent, callback);
        } else {
            activity.startActivity(intent);
        }
    }
}
