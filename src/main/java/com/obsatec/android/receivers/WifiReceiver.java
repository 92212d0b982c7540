/*
 * Turns connectivity broadcasts into an ACTION_WIFI_ENABLED start command for YoutubeService, but
 * only while Utils.isWifiEnabled holds.
 */
package com.obsatec.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.obsatec.android.services.YoutubeService;
import com.obsatec.android.utils.Utils;

/**
 * Tells YoutubeService when Wi-Fi has come up, for its Wi-Fi-only rule.
 */
public class WifiReceiver extends BroadcastReceiver {
    public static final String ACTION_WIFI_ENABLED = "WifiReceiver.ACTION_WIFI_ENABLED";

    public static IntentFilter getFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast comes with every network change, losses included; only the ones with Wi-Fi
        // up are passed on.
        if (Utils.isWifiEnabled(context)) {
            context.startService(new Intent(context, YoutubeService.class).setAction(ACTION_WIFI_ENABLED));
        }
    }
}
