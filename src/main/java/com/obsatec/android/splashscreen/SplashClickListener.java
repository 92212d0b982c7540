/*
 * A tap on the splash screen opens the main screen at once.
 */
package com.obsatec.android.splashscreen;

import android.view.View;

class SplashClickListener implements View.OnClickListener {

    private final SplashScreenActivity activity;

    SplashClickListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The pending delayed message is removed first, so it can't open the main screen a second
        // time.
        activity.handler.removeMessages(activity.message.what);
        activity.launchMainActivity();
    }
}
