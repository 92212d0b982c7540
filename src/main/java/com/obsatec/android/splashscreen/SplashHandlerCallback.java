/*
 * Opens the main screen when the splash screen's delayed message arrives.
 */
package com.obsatec.android.splashscreen;

import android.os.Handler;
import android.os.Message;

class SplashHandlerCallback implements Handler.Callback {

    private final SplashScreenActivity activity;

    SplashHandlerCallback(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Skipped once the activity is finishing, so a closing splash screen doesn't open the main
        // screen.
        if (!activity.isFinishing()) {
            activity.launchMainActivity();
        }
        return true;
    }
}
