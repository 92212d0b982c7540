/*
 * Keeps the clid manager in step with installed packages by reacting to package removed, added and
 * replaced broadcasts. Removals apply to any package. Additions and replacements are handled only
 * for packages listed by ClidUtils.getAllClidablePackages. After an addition or replacement, the
 * receiver starts a clid update and stops the notification service if incompatible clidable apps
 * are present.
 */
package ru.yandex.common.clid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.notification.NotificationService;
import ru.yandex.searchlib.notification.NotificationServiceStarter;
import ru.yandex.searchlib.util.Log;

/**
 * Receives state changes of other applications
 */
public class ClidBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "[YSearchLib:ClidBroadcastReceiver]";

    public static final String ACTION_OLD_CLIDABLE = "ru.yandex.common.clid.intent.CLIDABLE";

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        try {
            processIntent(context, intent);
        } catch (InterruptedException e) {
            // onReceive cannot declare checked exceptions, so the interruption is rethrown
            // unchecked.
            throw new RuntimeException("Fail to not show multiple bars", e);
        }
    }

    /**
     * Kept as a separate package-visible method so tests can replace the service start. It passes
     * the application context rather than the receiver's context.
     */
    @VisibleForTesting
    void startToUpdate(@NonNull Context context) {
        ClidService.startToUpdate(context.getApplicationContext());
    }

    private void processIntent(@NonNull Context context, @NonNull Intent intent)
            throws InterruptedException {
        final String action = intent.getAction();
        final ClidManager clidManager = SearchLibInternalCommon.getClidManager();
        // Compared with the affected package, so this app's own replacement is treated differently
        // from another app's.
        final String myName = context.getPackageName();

        Log.d(TAG, myName + " onReceive ACTION: " + action);

        final String application;
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // A missing EXTRA_DATA_REMOVED counts as true, so only a removal that both keeps data
            // and is marked as replacing gets skipped.
            if (!intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, true) && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // Removal that is part of a package replacement with data kept: ignore it
                return;
            }
            // For package broadcasts, the scheme-specific part of the package: URI is the package
            // name.
            application = intent.getData().getEncodedSchemeSpecificPart();
            Log.d(TAG, myName + " ACTION_PACKAGE_REMOVED: >" + application + "<");
            // The package is dropped first, then the manager is updated, so the update runs on the
            // reduced set.
            clidManager.removeApplication(application);
            clidManager.update();
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            application = intent.getData().getEncodedSchemeSpecificPart();
            // Packages outside the clidable list are ignored on install.
            if (ClidUtils.getAllClidablePackages(context.getApplicationContext()).contains(application)) {
                Log.d(TAG, myName + " ACTION_PACKAGE_ADDED: " + application);
                clidManager.update();
                startToUpdate(context);
                removeNotificationForIfIncompatibleApps(context);
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            application = intent.getData().getEncodedSchemeSpecificPart();
            if (ClidUtils.getAllClidablePackages(context.getApplicationContext()).contains(application)) {
                Log.d(TAG, myName + " ACTION_PACKAGE_REPLACES: " + application);

                // The notification is cancelled only in library mode and only when another app was
                // replaced.
                if (SearchLibInternalCommon.isLibraryMode() && !myName.equals(application)) {
                    NotificationService.cancelNotification(context.getApplicationContext());
                }

                // Another replaced application is dropped from the clids
                if (!myName.equals(application)) {
                    clidManager.removeApplication(application);
                }
                startToUpdate(context);
                removeNotificationForIfIncompatibleApps(context);
            }
        }
    }

    /**
     * Stops the notification service only when incompatible clidable apps are found; otherwise it
     * does nothing.
     */
    private void removeNotificationForIfIncompatibleApps(@NonNull Context context) {
        if (NotificationServiceStarter.hasIncompatibleClidableApps(context)) {
            NotificationServiceStarter.stopService(context);
        }
    }
}
