/*
 * Both show variants request the same two storage permissions under
 * ActivityResult.MainActivityPermission, so the answer arrives in the permission-result callback
 * of whatever was passed in.
 */
package com.obsatec.android;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.obsatec.android.activity.ActivityResult;

/**
 * Asks the user for the storage permissions that saving downloads needs.
 */
public class RequestPermissions {

    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static void show(Activity activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, ActivityResult.MainActivityPermission);
    }

    public static void show(Fragment fragment) {
        // The fragment variant delivers the answer to the fragment's own callback rather than the
        // host activity's.
        fragment.requestPermissions(PERMISSIONS_STORAGE, ActivityResult.MainActivityPermission);
    }
}
