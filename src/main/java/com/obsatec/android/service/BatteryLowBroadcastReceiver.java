/*
 * Pauses all torrents when the battery runs low, but only if the download service is running and
 * the stop-on-low-battery preference is on.
 */
package com.obsatec.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsatec.android.preferences.PreferencesFragment;

public class BatteryLowBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DownloadService service = DownloadService.getInstance();
			// A null instance means no service is running, so nothing is paused, but the log line
			// below still records it as NULL.
			if (service != null && PreferencesFragment.isStopOnBatteryLow(context)) {
				service.PauseAllTorrents(context);
			}
			DownloadService.log("BatteryLowBroadcastReceiver" + "\t" + "service: " + (service == null ? "NULL" : "OK"));
		} catch (Throwable e) {
		}
	}
}
