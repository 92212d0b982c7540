/*
 * Starts the download service on any broadcast this receiver gets, but only when the autostart
 * preference is on; start skips it after a full exit, and any throwable is ignored.
 */
package com.obsatec.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsatec.android.preferences.PreferencesFragment;

public class MediaGetAutoStartBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try
        {
            if (PreferencesFragment.isAutostartEnabled(context)) {
                DownloadService.start(context);
            }
        }
        catch (Throwable t)
        {
            // nothing to do
        }
    }
}
