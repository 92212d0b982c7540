/*
 * Forwards battery-low, battery-okay and charger connect or disconnect broadcasts to
 * YoutubeService as a start command with the same action, so the service can tell the events
 * apart.
 */
package com.obsatec.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obsatec.android.services.YoutubeService;

/**
 * Passes battery and charger changes on to YoutubeService, whose charging and battery rules
 * decide what runs.
 */
public class PowerReceiver extends BroadcastReceiver {

    public static IntentFilter getFilter() {
        // A new filter on each call, so getCustomFilter can add to it without changing a filter
        // already in use.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        return filter;
    }

    /**
     * Also every battery level change, for the custom battery threshold.
     */
    public static IntentFilter getCustomFilter() {
        IntentFilter filter = getFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, YoutubeService.class).setAction(intent.getAction()));
    }
}
