/*
 * Callback a fragment uses on the main thread to report it finished, with an intent and result
 * code.
 */
package com.obsatec.android.fragments;

import android.content.Intent;

import androidx.annotation.MainThread;

public interface FragmentCallback {

    String TAG = "FragmentCallback";

    @MainThread
    void fragmentFinished(Intent intent, ResultCode result);

    enum ResultCode {
        OK, CANCEL, BACK
    }

}
