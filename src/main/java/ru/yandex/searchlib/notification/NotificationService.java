/*
 * Runs as an IntentService that decides, for each delivered intent, whether the ongoing
 * notification bar should be shown or removed, and then does it. onCreate fetches the shared
 * collaborators from SearchLibInternalCommon. onHandleIntent migrates preferences, lets process
 * choose SHOULD_CREATE_NOTIFICATION or SHOULD_CANCEL_NOTIFICATION, and passes the choice to
 * postCreateNotification. Showing builds the notification through createNotification, posts it
 * under NOTIFICATION_ID and enables two companion components; cancelling disables them and removes
 * that ID. createNotification and cancelNotification are static and take their dependencies as
 * arguments, so they can be called without an instance of the service.
 */
package ru.yandex.searchlib.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.app.NotificationCompat;
import android.widget.RemoteViews;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ru.yandex.common.clid.ClidManager;
import ru.yandex.searchlib.LaunchIntentBuilder;
import ru.yandex.searchlib.PreferencesManager;
import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.UiConfig;
import ru.yandex.searchlib.common.R;
import ru.yandex.searchlib.compat.PreferencesMigration;
import ru.yandex.searchlib.util.Log;

public class NotificationService extends IntentService {
    public static final String TAG = "[YSearchLib:NotificationService]";

    /**
     * One fixed ID is used for both notify and cancel, so each show replaces the previous bar
     * instead of adding a second one.
     */
    public static final int NOTIFICATION_ID = 19810816;

    public static final String KEY_FORCE_UPDATE_NOTIFICATION = "force_update_notification";

    public static final String KEY_UPDATE_PREFERENCES = "update_preferences";

    private static final int SHOULD_CANCEL_NOTIFICATION = 0;

    private static final int SHOULD_CREATE_NOTIFICATION = 1;

    /**
     * Appended to the host package name to form the action of the broadcast sent in plugin mode.
     */
    private static final String ACTION_NOTIFICATION_UPDATE = ".NOTIFICATION_UPDATE";

    private static final String NOTIFICATION_CHANNEL_ID = "searchlib_bar";

    @NonNull
    private final NotificationBar mNotificationBar;

    /**
     * This field and the ones below are set in onCreate, which the framework runs before any
     * onHandleIntent call.
     */
    private NotificationPreferencesWrapper mNotificationPreferences;

    private ClidManager mClidManager;

    private LaunchIntentBuilder mLaunchIntentBuilder;

    private BaseInformerDataProviderFactory mInformerDataProviderFactory;

    private UiConfig mUiConfig;

    @IntDef({SHOULD_CANCEL_NOTIFICATION, SHOULD_CREATE_NOTIFICATION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionNotification {
    }

    public NotificationService() {
        super(TAG);
        // Created once in the constructor and reused for every notification this service draws.
        mNotificationBar = new NotificationBar();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Notification service created");

        mNotificationPreferences = SearchLibInternalCommon.getNotificationPreferences();
        mClidManager = SearchLibInternalCommon.getClidManager();
        mLaunchIntentBuilder = SearchLibInternalCommon.getLaunchIntentBuilder();
        mInformerDataProviderFactory = SearchLibInternalCommon.getInformerDataProviderFactory();
        mUiConfig = SearchLibInternalCommon.getUiConfig();
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        // Returning null refuses binding, so the service runs only through started intents.
        return null;
    }

    @WorkerThread
    @ActionNotification
    private int process(@Nullable final Intent intent) throws InterruptedException {
        final ClidManager clidManager = SearchLibInternalCommon.getClidManager();
        final String packageName = getPackageName();
        if (Log.isEnabled()) {
            Log.d(TAG, packageName + " process " + clidManager.getActiveBarApplication());
        }
        // Refreshes the preferences unless the intent sets KEY_UPDATE_PREFERENCES to false. The
        // extra defaults to true, but a null intent skips the refresh.
        if (intent != null && intent.getBooleanExtra(KEY_UPDATE_PREFERENCES, true)) {
            mNotificationPreferences.update();
        }

        // Returns create only when all three checks pass: no incompatible clidable apps are
        // reported, library mode is off or this package is the active bar application, and the bar
        // is enabled in preferences. Any failed check yields cancel. For example, in library mode
        // with another package active, the result is SHOULD_CANCEL_NOTIFICATION even when the bar
        // is enabled.
        return !NotificationServiceStarter.hasIncompatibleClidableApps(getApplicationContext())
                && (!SearchLibInternalCommon.isLibraryMode()
                || packageName.equals(clidManager.getActiveBarApplication())) ?
                mNotificationPreferences.isNotificationEnabled() ? SHOULD_CREATE_NOTIFICATION : SHOULD_CANCEL_NOTIFICATION
                : SHOULD_CANCEL_NOTIFICATION;
    }

    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        if (Log.isEnabled()) {
            Log.d(TAG, getPackageName() + " NotificationService:OnStart " + "Intent: " + intent);
        }
        final PreferencesManager preferencesManager = SearchLibInternalCommon.getPreferencesManager();
        // Runs on every intent before process, so anything it changes in the preferences is
        // already in place when process reads them.
        new PreferencesMigration(this, mNotificationPreferences, mClidManager)
                .updateNotificationBarEnabled(preferencesManager);
        try {
            final int processRes = process(intent);
            postCreateNotification(intent, processRes);
        } catch (InterruptedException e) {
            SearchLibInternalCommon.logException(e);
        }
    }

    private void postCreateNotification(@Nullable final Intent intent, @ActionNotification final int actionNotification) {
        if (actionNotification == SHOULD_CREATE_NOTIFICATION) {
            // A forced update first cancels the current bar. That also disables the companion
            // components, which showNotification then enables again.
            if (intent != null && intent.getBooleanExtra(KEY_FORCE_UPDATE_NOTIFICATION, false)) {
                cancelNotification(getApplicationContext());
            }
            if (SearchLibInternalCommon.isPluginMode()) {
                // In plugin mode, also sends a broadcast whose action is the package name followed
                // by ACTION_NOTIFICATION_UPDATE.
                sendBroadcast(new Intent(getApplicationContext().getPackageName() + ACTION_NOTIFICATION_UPDATE));
            }
            showNotification();
        } else {
            cancelNotification(getApplicationContext());
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, getPackageName() + " ONDESTROY");
        super.onDestroy();
    }

    /**
     * Registers the low-importance channel on every call, which Android allows for an existing
     * channel ID. It then fetches informer data and builds a notification whose four pending
     * intents differ only in their tag string and all carry the ask-for-turn-off flag and the
     * first trend query, if there is one. The caller decides whether the notification is ongoing
     * and posts it.
     */
    @NonNull
    @SuppressWarnings("deprecation")
    public static NotificationCompat.Builder createNotification(@NonNull final Context appContext,
                                                                @NonNull final InformerDataProvider informerDataProvider,
                                                                @NonNull final LaunchIntentBuilder launchIntentBuilder,
                                                                @NonNull final NotificationPreferencesWrapper notificationPreferences,
                                                                @NonNull final NotificationBar notificationBar,
                                                                @NonNull final UiConfig uiConfig) {
        ((NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        appContext.getString(R.string.searchlib_bar_channel), NotificationManager.IMPORTANCE_LOW));
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(R.drawable.searchlib_notification_icon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(System.currentTimeMillis());
        // Called before getTrendResponse and drawNotification read from the provider.
        informerDataProvider.fetch();
        final boolean isAskForTurnOff = notificationPreferences.isAskForTurnOff();
        final TrendResponse trendResponse = informerDataProvider.getTrendResponse();
        final String trendQuery;
        // Without a trend response, every intent gets a null query.
        if (trendResponse != null) {
            trendQuery = trendResponse.getFirstQuery();
        } else {
            trendQuery = null;
        }
        final PendingIntent contentIntent = launchIntentBuilder.createNotificationPendingIntent(
                appContext, "content", isAskForTurnOff, trendQuery);
        final PendingIntent queryIntent = launchIntentBuilder.createNotificationPendingIntent(
                appContext, "query", isAskForTurnOff, trendQuery);
        final PendingIntent searchButtonIntent = launchIntentBuilder.createNotificationPendingIntent(
                appContext, "search_button", isAskForTurnOff, trendQuery);
        final PendingIntent settingsButtonIntent = launchIntentBuilder.createNotificationPendingIntent(
                appContext, "settings_button", isAskForTurnOff, trendQuery);
        final RemoteViews views = notificationBar.drawNotification(appContext, informerDataProvider,
                notificationPreferences, uiConfig, queryIntent, searchButtonIntent, settingsButtonIntent);
        builder.setContentIntent(contentIntent);
        builder.setContent(views);
        // In plugin mode the lock-screen preference overrides the public visibility set above,
        // choosing between public and secret.
        if (SearchLibInternalCommon.isPluginMode()) {
            if (notificationPreferences.isLockNotificationEnabled()) {
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            } else {
                builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
            }
        }
        return builder;
    }

    private void showNotification() {
        final Context context = getApplicationContext();
        final NotificationCompat.Builder builder = createNotification(context,
                mInformerDataProviderFactory.create(context),
                mLaunchIntentBuilder,
                mNotificationPreferences,
                mNotificationBar,
                mUiConfig);
        // The ongoing state plus FLAG_NO_CLEAR keeps the user from swiping the bar away or
        // removing it with clear-all.
        builder.setOngoing(true);
        final Notification notification = builder.build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        // The companion components are enabled only after notify, and cancelNotification disables
        // them, so they stay in step with the visible bar.
        BarMarkerService.setEnabled(this, true);
        NotificationConnectivityBroadcastReceiver.setEnabled(this, true);
    }

    /**
     * Needs only a Context. It disables the companion components before removing the notification
     * under the shared ID.
     */
    public static void cancelNotification(@NonNull final Context context) {
        BarMarkerService.setEnabled(context, false);
        NotificationConnectivityBroadcastReceiver.setEnabled(context, false);
        ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
