/*
 * Handles system broadcasts by starting the notification service through
 * NotificationServiceStarter. Boot and external-applications-available broadcasts are only logged
 * and then take the default start, as does any other action. A locale change marks the bar data
 * invalid and invalidates trends. It also clears the bar data when on Wi-Fi in plugin mode, then
 * starts the service with a forced notification update.
 */
package ru.yandex.searchlib.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.preferences.InformersDataPreferences;
import ru.yandex.searchlib.util.Log;
import ru.yandex.searchlib.util.NetworkUtil;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "[YSearchLib:NotificationBroadcastReceiver]";

    public static final String MAX_VERSION_PACKAGE_ACTION = "ru.yandex.search.max_version";
    public static final String MAX_VERSION_PACKAGE_EXTRA = "ru.yandex.search.max_version.extra";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(TAG, context.getPackageName() + " onReceive");
        if (intent != null) {
            Log.d(TAG, context.getPackageName() + " RECEIVE ACTION: " + intent.getAction());

            Intent serviceIntent = null;

            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                Log.d(TAG, context.getPackageName() + " ACTION_BOOT_COMPLETED");
            } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(intent.getAction())) {
                Log.d(TAG, context.getPackageName() + " ACTION_EXTERNAL_APPLICATIONS_AVAILABLE");
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                final InformersDataPreferences informersDataPreferences =
                        SearchLibInternalCommon.getLocalPreferencesHelper().openPreferences().getInformersDataPreferences();
                informersDataPreferences.setBarDataInvalid(true);
                SearchLibInternalCommon.getTrendsRetriever().invalidate();
                // Bar data is reset only when the network state equals TYPE_WIFI and plugin mode
                // is on. Otherwise it stays flagged invalid.
                if (NetworkUtil.getNetworkState(context) == ConnectivityManager.TYPE_WIFI && SearchLibInternalCommon.isPluginMode()) {
                    informersDataPreferences.resetBarData();
                }
                serviceIntent = new Intent(context, NotificationService.class).putExtra("force_update_notification", true);
            }

            // Only the locale branch sets serviceIntent, so every other non-null intent takes the
            // no-argument start.
            if (serviceIntent != null) {
                NotificationServiceStarter.maybeStartService(context, serviceIntent, false);
            } else {
                NotificationServiceStarter.maybeStartService(context);
            }

        } else {
            // A null intent is logged, and no service start is attempted.
            Log.e(TAG, "null intent");
        }
    }
}
