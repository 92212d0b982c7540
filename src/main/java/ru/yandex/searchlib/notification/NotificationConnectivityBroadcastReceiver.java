/*
 * Responds to connectivity broadcasts by asking NotificationServiceStarter to update informers,
 * but only when a connection is reported and notifications are enabled in preferences. setEnabled
 * turns this receiver component on or off at runtime without killing the app.
 */
package ru.yandex.searchlib.notification;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import androidx.annotation.NonNull;
import android.util.Log;

import ru.yandex.searchlib.SearchLibInternalCommon;

public class NotificationConnectivityBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(NotificationConnectivityBroadcastReceiver.class.getSimpleName(), "Connectivity change");

        // A missing noConnectivity extra defaults to false, so a broadcast without it is treated
        // as connected.
        boolean hasConnectivity = !intent.getBooleanExtra("noConnectivity", false);

        if (hasConnectivity && SearchLibInternalCommon.getNotificationPreferences().isNotificationEnabled()) {
            NotificationServiceStarter.maybeUpdateInformers(context);
        }
    }

    public static void setEnabled(@NonNull final Context context, final boolean enabled) {
        final ComponentName componentName = new ComponentName(context, NotificationConnectivityBroadcastReceiver.class);
        context.getPackageManager().setComponentEnabledSetting(componentName, enabled
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
