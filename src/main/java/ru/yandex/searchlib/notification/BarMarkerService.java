/*
 * A service that cannot be bound, since onBind returns null, and whose component state in the
 * package manager is switched at runtime through the static setEnabled helper.
 */
package ru.yandex.searchlib.notification;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BarMarkerService extends Service {
    public static final String ACTION_CLIDABLE = "ru.yandex.searchlib.CLIDABLE";

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Writes an explicit enabled or disabled state for this component, and DONT_KILL_APP keeps the
     * app's process running after the change.
     */
    public static void setEnabled(@NonNull final Context context, final boolean enabled) {
        final ComponentName componentName = new ComponentName(context, BarMarkerService.class);
        context.getPackageManager().setComponentEnabledSetting(componentName, enabled
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
