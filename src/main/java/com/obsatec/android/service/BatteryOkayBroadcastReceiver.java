/*
 * Resumes all torrents once the battery is okay again, gated by the same stop-on-low-battery
 * preference that lets the low-battery receiver pause them.
 */
package com.obsatec.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsatec.android.preferences.PreferencesFragment;

public class BatteryOkayBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DownloadService service = DownloadService.getInstance();
			// With no running service or with the preference off, nothing is resumed, and the log
			// line still runs.
			if (service != null && PreferencesFragment.isStopOnBatteryLow(context)) {
				service.ResumeAllTorrents(context);
			}
			DownloadService.log("BatteryOkayBroadcastReceiver" + "\t" + "service: " + (service == null ? "NULL" : "OK"));
		} catch (Throwable e) {
		}
	}
}
