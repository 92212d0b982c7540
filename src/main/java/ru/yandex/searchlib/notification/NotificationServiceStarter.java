/*
 * Decides whether the notification bar service should run, and then either starts it or shuts it
 * down. Each public entry point builds an Intent and hands it to maybeStartService. That method
 * queues maybeStartServiceSync on the clid executor. The sync method first applies a throttle kept
 * in a static timestamp, then branches on the clid manager's ready state, old clidable packages,
 * library and rival-app settings, and the notification-enabled preference. When the clid manager
 * isn't ready yet, a one-shot listener re-enters maybeStartService later. The service start is
 * posted to the main thread, and each refusal branch calls stopService.
 */
package ru.yandex.searchlib.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import java.util.concurrent.TimeUnit;

import ru.yandex.common.clid.ClidManager;
import ru.yandex.common.clid.ClidService;
import ru.yandex.common.clid.ClidUtils;
import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.preferences.LocalPreferences;
import ru.yandex.searchlib.util.Log;
import ru.yandex.searchlib.util.Utils;

public class NotificationServiceStarter {

    public static final String TAG = "SearchLib:" + NotificationServiceStarter.class.getSimpleName();

    /**
     * Minimum gap between two time-checked passes: 15 minutes, or 900000 ms.
     */
    public static final long UPDATE_TIME = TimeUnit.MINUTES.toMillis(15);

    /**
     * Earliest wall-clock time at which a call with timeCheck set may pass. It is static, so every
     * caller in the process shares it, and only maybeStartServiceSync reads or writes it.
     */
    private static long sAllowedNotificationTime;

    public static void maybeStartService(
            @NonNull final Context context,
            @NonNull final Intent intent,
            final boolean timeCheck
    ) {
        // Runs the check off the caller's thread. An InterruptedException is logged and not
        // rethrown, so the caller never sees it.
        SearchLibInternalCommon.getClidSerialExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    maybeStartServiceSync(context, intent, timeCheck);
                } catch (InterruptedException e) {
                    SearchLibInternalCommon.logException(e);
                }
            }
        });
    }

    // Must run in background thread!
    @VisibleForTesting
    @WorkerThread
    static void maybeStartServiceSync(
            @NonNull final Context context,
            @NonNull final Intent intent,
            final boolean timeCheck
    ) throws InterruptedException {
        final NotificationPreferencesWrapper notificationPreferences =
                SearchLibInternalCommon.getNotificationPreferences();
        final ClidManager clidManager = SearchLibInternalCommon.getClidManager();

        final String packageName = context.getPackageName();

        Log.d(TAG, packageName + " MAYBE START SERVICE");

        final long now = System.currentTimeMillis();
        // Throttle example: a pass at t=0 sets the allowed time to 900000. A timeCheck call at
        // t=600000 is skipped. A call with timeCheck false at t=600000 still runs and moves the
        // allowed time to 1500000.
        if (timeCheck && now < sAllowedNotificationTime) {
            Log.d(TAG, packageName + " MAYBE START SERVICE: UPDATE_TIME hasn't passed yet");
        } else {
            // The window is reset on every pass that gets through, including passes that end up
            // stopping the service.
            sAllowedNotificationTime = now + UPDATE_TIME;
            // Only -1, 0 and 1 are handled. Any other state falls out of the switch with no start
            // and no stop.
            switch (clidManager.getReadyState()) {
                case -1:
                    Log.d(TAG, packageName + " has errors in database, will not show bar");
                    stopService(context);
                    break;
                case 0:
                    Log.d(TAG, packageName + " MAYBE START SERVICE: CLID MANAGER IS NOT READY");
                    stopService(context);
                    // The listener retries with timeCheck false, so the window just set above
                    // can't block the retry. ClidService is asked to update so that the manager
                    // can become ready.
                    clidManager.addOnReadyStateListener(new ClidManagerReadyStateListener(context, intent));
                    ClidService.startToUpdate(context.getApplicationContext());
                    break;
                case 1:
                    Log.d(TAG, packageName + " MAYBE START SERVICE: CLID MANAGER IS READY");
                    if (hasIncompatibleClidableApps(context)) {
                        Log.d(TAG, packageName + " has old clidable packages, will not show bar");
                        stopService(context);
                        break;
                    }

                    final LocalPreferences localPreferences =
                            SearchLibInternalCommon.getLocalPreferencesHelper().openPreferences();

                    // One-time sync of notification preferences. The flag is cleared after
                    // update(), so later passes skip it.
                    if (localPreferences.needFirstTimeNotificationPreferencesSync()) {
                        notificationPreferences.update();
                        localPreferences.setFirstTimeNotificationPreferencesSync(false);
                    }
                    // Because && binds tighter than ||, this reads as (not library mode AND no
                    // rival check) OR this package is the active bar application. In library mode,
                    // a package that is the active bar application still proceeds.
                    if (!SearchLibInternalCommon.isLibraryMode()
                            && !SearchLibInternalCommon.getNotificationConfig().shouldCheckOnRivalApplications()
                            || packageName.equals(clidManager.getActiveBarApplication())) {

                        final boolean needStart = notificationPreferences.isNotificationEnabled();

                        if (needStart) {
                            Log.d(TAG, packageName + " MAYBE START SERVICE: START SERVICE");
                            // This method runs on a worker thread, so the start call is posted to
                            // the main thread.
                            Utils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    context.startService(intent);
                                }
                            });
                        } else {
                            Log.d(TAG, packageName + " MAYBE START SERVICE: EXIT 2");
                            stopService(context);
                        }
                    } else {
                        Log.d(TAG, packageName + " MAYBE START SERVICE: EXIT 1");
                        stopService(context);
                    }
                    break;
            }
        }
    }

    /**
     * True when ClidUtils reports at least one old clidable package. Such a package blocks the
     * bar.
     */
    public static boolean hasIncompatibleClidableApps(@NonNull Context context) {
        return ClidUtils.getOldClidablePackages(context).size() > 0;
    }

    /**
     * Time-checked entry point, so calls within 15 minutes of the last pass are dropped. It uses
     * the application context for both the intent and the start.
     */
    public static void maybeStartService(@NonNull Context context) {
        Intent intent = new Intent(context.getApplicationContext(), NotificationService.class);
        maybeStartService(context.getApplicationContext(), intent, true);
    }

    /**
     * Bypasses the throttle and uses the caller's context as given.
     */
    public static void maybeUpdateInformers(@NonNull Context context) {
        Intent intent = new Intent(context, NotificationService.class);
        maybeStartService(context, intent, false);
    }

    public static void updateBar(@NonNull Context context) {
        restartOnSettingChanged(context);
    }

    public static void restartOnSettingChanged(@NonNull Context context) {
        Intent intent = new Intent(context, NotificationService.class).putExtra("update_preferences", false);
        Log.d(TAG, "START SERVICE: restartOnSettingChanged");
        maybeStartService(context, intent, false);
    }

    /**
     * Targets NotificationService inside the package named by application. The start still goes
     * through this app's checks. A null application only logs an error.
     */
    public static void restartOnSettingChanged(@NonNull Context context, @Nullable String application) {
        if (application == null) {
            Log.e(TAG, "APPLICATION TO START NOTIFICATION BAR IS NULL");
        } else {
            Intent intent = new Intent()
                    .setComponent(new ComponentName(application, NotificationService.class.getCanonicalName()))
                    .setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                    .putExtra("update_preferences", false);
            Log.d(TAG, "START SERVICE: restartOnSettingChanged (application)");
            maybeStartService(context.getApplicationContext(), intent, false);
        }
    }

    /**
     * Cancels the scheduled informer updates and the shown notification before stopping the
     * service itself.
     */
    public static void stopService(@NonNull Context context) {
        SearchLibInternalCommon.cancelInformersUpdate();
        NotificationService.cancelNotification(context);
        Intent stopIntent = new Intent(context, NotificationService.class);
        context.stopService(stopIntent);
    }

    /**
     * One-shot listener that holds the context and intent to retry with. It removes itself after
     * its first call.
     */
    private static class ClidManagerReadyStateListener implements ClidManager.OnReadyStateListener {

        @NonNull
        private final Context mContext;

        @NonNull
        private final Intent mIntent;

        ClidManagerReadyStateListener(@NonNull Context context, @NonNull Intent intent) {
            mContext = context;
            mIntent = intent;
        }

        @Override
        public void onReadyState() {
            maybeStartService(mContext, mIntent, false);
            SearchLibInternalCommon.getClidManager().removeOnReadyStateListener(this);
        }
    }

}
