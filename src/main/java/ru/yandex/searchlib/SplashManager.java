/*
 * Decides, after a short delay and off the main thread, whether to launch the splash activity.
 * showSplashScreen posts to the main looper, and that task hands maybeShowSplash's work to the
 * executor. The work passes a call-counter gate and the notification setting, then waits for the
 * clid manager to be ready, using a listener that re-runs the same check. Once ready, a
 * per-status-code timeout and the showSplash rules decide whether to start the activity, which
 * records the new splash time and package.
 */
package ru.yandex.searchlib;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.Calendar;
import java.util.concurrent.Executor;

import ru.yandex.common.clid.ClidManager;
import ru.yandex.common.clid.ClidService;
import ru.yandex.searchlib.notification.NotificationPreferencesWrapper;
import ru.yandex.searchlib.notification.NotificationServiceStarter;
import ru.yandex.searchlib.preferences.LocalPreferences;
import ru.yandex.searchlib.preferences.LocalPreferencesHelper;
import ru.yandex.searchlib.util.Log;

class SplashManager {
    public static final String TAG = "SearchLib:SplashManager";

    @NonNull
    private final Context mContext;

    @NonNull
    private final NotificationPreferencesWrapper mNotificationPreferences;

    @NonNull
    private final ClidManager mClidManager;

    /**
     * Set while waiting for the clid manager to become ready, so repeated runs register only one
     * listener; cleared in state -1 or after the timeout branch of the ready case.
     */
    @Nullable
    private ClidManagerReadyStateListener mClidManagerReadyStateListener;

    @NonNull
    private final Executor mExecutor;

    @NonNull
    private final LocalPreferencesHelper mLocalPreferencesHelper;

    SplashManager(@NonNull Context context,
                  @NonNull NotificationPreferencesWrapper notificationPreferences,
                  @NonNull ClidManager clidManager,
                  @NonNull Executor executor,
                  @NonNull LocalPreferencesHelper localPreferencesHelper) {
        mContext = context;
        mNotificationPreferences = notificationPreferences;
        mClidManager = clidManager;
        mExecutor = executor;
        mLocalPreferencesHelper = localPreferencesHelper;
    }

    /**
     * Returns true only once the stored count has reached the configured splash count; e.g. with a
     * configured count of 2, the first two eligible calls store 1 and 2 and return false, and
     * later calls return true without incrementing. With incompatible clidable apps or bar start
     * disabled it returns false and leaves the counter alone.
     */
    @WorkerThread
    private boolean isSplashNeeded() {
        boolean result = false;
        if (!NotificationServiceStarter.hasIncompatibleClidableApps(mContext) &&
                isBarStartEnabled()) {
            LocalPreferences localPreferences = mLocalPreferencesHelper.openPreferences();
            int splashCount = localPreferences.getShowSplashScreenCount();
            if (splashCount < SearchLibInternalCommon.getSplashConfig().getSplashCount()) {
                localPreferences.setShowSplashScreenCount(splashCount + 1);
            } else {
                result = true;
            }
        }
        return result;
    }

    @WorkerThread
    private void maybeShowSplash() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "maybeShowSplash");

                    if (!isSplashNeeded() || mNotificationPreferences.isNotificationEnabled()) {
                        Log.d(TAG, "maybeShowSplash not needed");
                        return;
                    }

                    Log.d(TAG, "maybeShowSplash splashNeeded");
                    switch (mClidManager.getReadyState()) {
                        case 0:
                            // The null check stops a second run from adding another listener and
                            // restarting the clid update while one is pending.
                            if (mClidManagerReadyStateListener == null) {
                                mClidManagerReadyStateListener = new ClidManagerReadyStateListener();
                                mClidManager.addOnReadyStateListener(mClidManagerReadyStateListener);
                                ClidService.startToUpdate(mContext);
                            }
                            break;
                        case -1:
                            if (mClidManagerReadyStateListener != null) {
                                mClidManager.removeOnReadyStateListener(mClidManagerReadyStateListener);
                                mClidManagerReadyStateListener = null;
                            }
                            break;
                        case 1:
                            Log.d(TAG, "maybeShowSplash inReadyState");
                            // getReadyState can throw InterruptedException; the interrupt flag is
                            // restored and the switch is left without showing anything.
                            try {
                                if (mClidManager.getReadyState() != 1) {
                                    Log.d(TAG, "maybeShowSplash: clid manager is not ready");
                                    return;
                                }
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                break;
                            }

                            // The status code's window must have elapsed since the stored splash
                            // time; preferences are refreshed before showSplash reads them again.
                            if (isLocalTimeout(mNotificationPreferences.getNotificationStatusCode())) {
                                mNotificationPreferences.update();

                                Log.d(TAG, "2. SPLASH TIME: " + mNotificationPreferences.getSplashTime());

                                if (showSplash()) {
                                    Log.d(TAG, "WILL SHOW SPLASH");

                                    startSplashScreen();
                                }

                                // The listener is detached only when the timeout branch runs, so
                                // while the window is still open it stays registered.
                                if (mClidManagerReadyStateListener != null) {
                                    mClidManager.removeOnReadyStateListener(mClidManagerReadyStateListener);
                                    mClidManagerReadyStateListener = null;
                                }
                            }
                            break;
                    }
                } catch (InterruptedException e) {
                    SearchLibInternalCommon.logException(e);
                }
            }
        });
    }

    /**
     * Returns at once; the check runs at least 500 ms later, when the main looper runs the posted
     * task and it hands the work to the executor.
     */
    void showSplashScreen() {
        Handler handler = new Handler(Looper.getMainLooper());

        class ShowSplashDeferred implements Runnable {
            @Override
            public void run() {
                maybeShowSplash();
            }
        }

        handler.postDelayed(new ShowSplashDeferred(), 500);
    }

    private boolean isBackTimeout() {
        return isTimeout(Calendar.DATE, 1);
    }

    private boolean isNoTimeoutInAnotherApp() {
        return isTimeout(Calendar.DATE, 7);
    }

    private boolean isNoTimeout() {
        return isTimeout(Calendar.MONTH, 3);
    }

    private boolean isOffTimeout() {
        return isTimeout(Calendar.MONTH, 6);
    }

    private boolean isUnknownTimeout() {
        return isTimeout(Calendar.DATE, 7);
    }

    /**
     * Maps status code 6 to six months, 3 to three months, 4 to one day and any other code to
     * seven days, each measured from the stored splash time.
     */
    private boolean isLocalTimeout(int statusCode) {
        switch (statusCode) {

            case 6:
                return isOffTimeout();
            case 3:
                return isNoTimeout();
            case 4:
                return isBackTimeout();
            default:
                return isUnknownTimeout();
        }
    }

    /**
     * The first matching rule decides: no recorded splash time (Long.MAX_VALUE) shows; code 4
     * needs one day; code 3 needs seven days if the last splash came from another package, else
     * three months; code 0 needs seven days; otherwise disabled notifications plus six months
     * still show.
     */
    private boolean showSplash() {
        boolean show = false;
        long splashTime = mNotificationPreferences.getSplashTime();

        if (splashTime == Long.MAX_VALUE) {
            Log.d(TAG, "SPLASH WAS NOT SHOWN BEFORE");
        } else {
            Log.d(TAG, "SPLASH LAST TIME SHOWN: " + splashTime);
        }

        int statusCode = mNotificationPreferences.getNotificationStatusCode();
        Log.d(TAG, "SPLASH STATUS CODE: " + statusCode);

        if (splashTime == Long.MAX_VALUE) {
            Log.d(TAG, "SHOW SPLASH FIRST TIME: " + splashTime);
            show = true;
        } else if (statusCode == 4 && isBackTimeout()) {
            Log.d(TAG, "SHOW SPLASH BACK TIMEOUT: " + splashTime);
            show = true;
        } else if (statusCode == 3 && isNoTimeoutInAnotherApp() &&
                !mContext.getPackageName().equals(mNotificationPreferences.getLastSplashApplication())) {
            Log.d(TAG, "SHOW SPLASH NO TIMEOUT (ANOTHER APP): " + splashTime);
            show = true;
        } else if (statusCode == 3 && isNoTimeout()) {
            Log.d(TAG, "SHOW SPLASH NO TIMEOUT: " + splashTime);
            show = true;
        } else if (statusCode == 0 && isUnknownTimeout()) {
            Log.d(TAG, "SHOW SPLASH UNKNOWN TIMEOUT");
            show = true;
        } else if (!mNotificationPreferences.isNotificationEnabled() && isOffTimeout()) {
            show = true;
        }

        return show;
    }

    /**
     * Adds limit units of field to the stored splash time and reports whether that moment is
     * before now; e.g. a splash stored at 10:00 with (DATE, 1) times out at 10:00 the next day, so
     * a call at 10:01 then returns true.
     */
    private boolean isTimeout(int field, int limit) {
        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(mNotificationPreferences.getSplashTime());
        endTime.add(field, limit);
        return endTime.before(Calendar.getInstance());
    }

    /**
     * Whether bar start is enabled, read from the "enable_bar" string resource.
     */
    private boolean isBarStartEnabled() {
        boolean result = true;

        try {
            final Resources resources = mContext.getResources();
            // Defaults to enabled and only the exact value "false" disables; an absent resource
            // makes getIdentifier return 0, getString then throws Resources.NotFoundException and
            // the catch keeps true.
            String enableBar = mContext.getString(resources.getIdentifier("enable_bar", "string",
                    mContext.getPackageName()));

            if ("false".equals(enableBar)) {
                result = false;
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "enable_bar string resource not found, assuming true");
        }

        return result;
    }


    /**
     * Records the current time and this package after launching; isTimeout measures from that time
     * and showSplash compares against that package on later runs.
     */
    private void startSplashScreen() {
        SplashActivity.actionStartActivity(mContext);

        NotificationPreferencesWrapper notificationPreferences = mNotificationPreferences;
        notificationPreferences.setSplashTime(Calendar.getInstance().getTimeInMillis());
        notificationPreferences.setLastSplashApplication(mContext.getPackageName());
    }


    /**
     * Re-runs the whole maybeShowSplash check, isSplashNeeded included, whenever the clid manager
     * calls onReadyState.
     */
    private class ClidManagerReadyStateListener implements ClidManager.OnReadyStateListener {
        @Override
        public void onReadyState() {
            maybeShowSplash();
        }
    }
}
