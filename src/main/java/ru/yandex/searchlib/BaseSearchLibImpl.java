/*
 * Builds the library's shared services in the constructor and passes one ClidManager, one serial
 * executor, the notification preferences and the local-preferences helper to the splash manager,
 * clid connector, clid retriever and trend retriever. init() sets up the preferences, registers a
 * network receiver and calls ClidManager.setUp(). start() attaches the stat reporter, listens for
 * changes of the max-version application, schedules the notification service start, reports
 * install or update and refreshes the bar whenever a trend arrives. The bar's on/off flag and
 * status code live in NotificationPreferencesWrapper, and installBar, enableBar and
 * isBarDisabledExplicitly read and change them. Subclasses supply the launch-intent config, the
 * plugin-mode flag, the informer data provider factory and informer cancellation.
 */
package ru.yandex.searchlib;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

import ru.yandex.common.clid.ClidManager;
import ru.yandex.common.clid.ClidManagerBehavior;
import ru.yandex.common.clid.ClidRetriever;
import ru.yandex.common.clid.ClidServiceConnector;
import ru.yandex.searchlib.cache.JsonCache;
import ru.yandex.searchlib.compat.PreferencesMigration;
import ru.yandex.searchlib.json.JsonAdapterFactory;
import ru.yandex.searchlib.network.NetworkChangeReceiver;
import ru.yandex.searchlib.network.NetworkExecutorProvider;
import ru.yandex.searchlib.notification.BaseInformerDataProviderFactory;
import ru.yandex.searchlib.notification.NotificationPreferencesWrapper;
import ru.yandex.searchlib.notification.NotificationService;
import ru.yandex.searchlib.notification.NotificationServiceStarter;
import ru.yandex.searchlib.notification.TrendResponse;
import ru.yandex.searchlib.notification.TrendRetriever;
import ru.yandex.searchlib.preferences.LocalPreferences;
import ru.yandex.searchlib.preferences.LocalPreferencesHelper;
import ru.yandex.searchlib.stat.MetricaLogger;
import ru.yandex.searchlib.stat.StatCounterSender;
import ru.yandex.searchlib.util.Log;
import ru.yandex.searchlib.util.PrefsHacks;

/**
 * The Logger type parameter lets a subclass get its own logger type back from getMetricaLogger
 * without a cast.
 */
abstract class BaseSearchLibImpl<Logger extends MetricaLogger> {
    static final String TAG = "SearchLib";
    @NonNull
    protected final Context mAppContext;
    /**
     * One executor is shared by ClidManager, SplashManager, ClidRetriever and reportFirstStart, so
     * their queued work runs in the executor's order. With the default AsyncTask.SERIAL_EXECUTOR,
     * tasks run one at a time in the order they were submitted.
     */
    @NonNull
    private final Executor mClidSerialExecutor;
    @NonNull
    private final SplashConfig mSplashConfig;
    @NonNull
    private final NetworkExecutorProvider mNetworkExecutorProvider;
    @NonNull
    private final ClidManager mClidManager;
    @NonNull
    private final SplashManager mSplashManager;
    @NonNull
    private final Logger mMetricaLogger;
    @NonNull
    private final NotificationConfig mNotificationConfig;
    @NonNull
    private final NotificationPreferencesWrapper mNotificationPreferences;
    @NonNull
    private final LocalPreferencesHelper mLocalPreferencesHelper;
    @NonNull
    private final InstallReferrerHandler mInstallReferrerHandler;
    @NonNull
    private final ClidServiceConnector mClidServiceConnector;
    @NonNull
    private final JsonAdapterFactory mJsonAdapterFactory;
    @NonNull
    private final UiConfig mUiConfig;
    @NonNull
    private final StatCounterSender mStatCounterSender;
    @NonNull
    private final ClidRetriever mClidRetriever;
    @NonNull
    private final JsonCache mJsonCache;
    @NonNull
    private final TrendRetriever mTrendRetriever;

    /**
     * This field is null until getPreferencesManager first runs. It is volatile so that the
     * unlocked null check in that method sees a fully built manager that another thread published.
     */
    @Nullable
    private volatile PreferencesManager mPreferencesManager;

    protected BaseSearchLibImpl(@NonNull final Application application,
                           @NonNull final BaseSearchLibConfiguration configuration,
                           @NonNull final NotificationConfig notificationConfig,
                           @Nullable final NotificationPreferencesWrapper preferencesWrapper,
                           @Nullable final Executor executor,
                           @NonNull Logger metricaLogger,
                           @NonNull final ClidManagerBehavior clidManagerBehavior) {
        mClidSerialExecutor = executor != null ? executor : AsyncTask.SERIAL_EXECUTOR;
        mAppContext = application;
        mNotificationConfig = notificationConfig;
        mStatCounterSender = new StatCounterSender(application);
        mMetricaLogger = metricaLogger;
        // A caller-supplied wrapper wins. Otherwise one is built from the notification config and
        // logger. Either way it must exist before ClidManager and SplashManager are constructed,
        // because both take it.
        mNotificationPreferences = preferencesWrapper != null ? preferencesWrapper
                : new NotificationPreferencesWrapper(application, mNotificationConfig,
                        mMetricaLogger);
        mLocalPreferencesHelper = new LocalPreferencesHelper(mAppContext);
        mInstallReferrerHandler = new InstallReferrerHandler(mLocalPreferencesHelper);
        // The package-name string passed here is the same one ClidManagerListener compares clid
        // against. If one is changed, the other has to change with it.
        mClidManager = new ClidManager(application, "ru.yandex.searchplugin",
                mClidSerialExecutor, mNotificationPreferences, mLocalPreferencesHelper,
                clidManagerBehavior);
        mSplashManager = new SplashManager(application, mNotificationPreferences, mClidManager,
                mClidSerialExecutor, mLocalPreferencesHelper);
        mClidServiceConnector = new ClidServiceConnector(application, mClidManager);
        mClidRetriever = new ClidRetriever(application, mClidManager, mClidSerialExecutor);
        mJsonAdapterFactory = configuration.getJsonAdapterFactory();
        mJsonCache = new JsonCache(application);
        // isPluginMode() is abstract and is called during construction, before any subclass field
        // initializers have run. An override must not depend on subclass instance fields.
        // TrendRetriever keeps the value it got here.
        mTrendRetriever = new TrendRetriever(mAppContext, mJsonCache, mJsonAdapterFactory,
                isPluginMode());
        mNetworkExecutorProvider = configuration.getNetworkExecutorProvider();
        mUiConfig = configuration.getUiConfig();
        final SplashConfig splashConfig = configuration.getSplashConfig();
        // With no SplashConfig in the configuration, the mode and splash count come from the app's
        // own manifest metadata through DefaultSplashConfig.
        mSplashConfig = splashConfig != null ? splashConfig : new DefaultSplashConfig(mAppContext);
    }

    void init() {
        // The preferences setup runs first, before the receiver and ClidManager are started.
        PrefsHacks.setupCorruptedSharedPreferencesWorkaround(mNotificationPreferences);
        registerReceivers(mAppContext);
        mClidManager.setUp();
    }

    void start(@NonNull StatEventReporter statEventReporter) {
        mMetricaLogger.setStatEventReporter(statEventReporter);
        mClidManager.addMaxVersionApplicationChangedListener(new ClidManagerListener());
        // new Handler() binds to the calling thread's Looper, so start() must run on a thread that
        // has one; otherwise the constructor throws. The service start is deferred by 100 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationServiceStarter.maybeStartService(mAppContext);
            }
        }, 100);
        // The install/update report is queued on the serial executor, so it does not run on the
        // calling thread.
        reportFirstStart();
        // A bar update is pushed every time a trend response arrives.
        mTrendRetriever.addListener(new TrendRetriever.TrendListener() {
            @Override
            public void onTrendRetrieved(final TrendResponse trendResponse) {
                NotificationServiceStarter.updateBar(mAppContext);
            }
        });
    }

    @NonNull
    protected Context getAppContext() {
        return mAppContext;
    }

    /**
     * A single NetworkChangeReceiver on the application context gets both connectivity changes and
     * Wi-Fi state changes.
     */
    private void registerReceivers(@NonNull final Context applicationContext) {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        applicationContext.registerReceiver(new NetworkChangeReceiver(), intentFilter);
    }

    private void reportFirstStart() {
        // Reports an install when the stored state says this is the first start and an update when
        // the version has changed. Then updateVersion() runs last, after both checks have read the
        // stored state.
        mClidSerialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final LocalPreferences localPreferences
                        = mLocalPreferencesHelper.openPreferences();
                if (localPreferences.isFirstStart()) {
                    mMetricaLogger.reportInstall();
                }
                if (localPreferences.isVersionUpdated()) {
                    mMetricaLogger.reportUpdate();
                }
                localPreferences.updateVersion();
            }
        });
    }

    @NonNull
    NotificationPreferencesWrapper getNotificationPreferences() {
        return mNotificationPreferences;
    }

    @NonNull
    Executor getClidSerialExecutor() {
        return mClidSerialExecutor;
    }

    @NonNull
    ClidManager getClidManager() {
        return mClidManager;
    }

    @NonNull
    ClidServiceConnector getClidServiceConnector() {
        return mClidServiceConnector;
    }

    @NonNull
    NetworkExecutorProvider getNetworkExecutorProvider() {
        return mNetworkExecutorProvider;
    }

    @NonNull
    StatCounterSender getStatCounterSender() {
        return mStatCounterSender;
    }

    @NonNull
    SplashManager getSplashManager() {
        return mSplashManager;
    }

    /**
     * This is the same value as getSearchlibVersionNumber() in text form, so the two have to be
     * changed together.
     */
    @NonNull
    String getSearchlibVersionNumberString() {
        return "427";
    }

    int getSearchlibVersionNumber() {
        return 427;
    }

    @NonNull
    Logger getMetricaLogger() {
        return mMetricaLogger;
    }

    /**
     * @param uuid uuid passed along with the day-use report
     */
    void reportDaily(@Nullable final String uuid) {
        // Reports day use only once the current time has reached the stored next-report time. For
        // example, with a stored time of 1000, a call at 999 does nothing and a call at 1000
        // reports.
        final LocalPreferences localPreferences = mLocalPreferencesHelper.openPreferences();
        final long currentTimeMillis = System.currentTimeMillis();
        final long nextDailyReportTime = localPreferences.nextDailyReportTime();
        if (currentTimeMillis >= nextDailyReportTime) {
            try {
                // The next report time is written before reporting. If an InterruptedException
                // cuts the report short, this period is not retried on the next call.
                localPreferences.updateNextDailyReportTime(currentTimeMillis);
                mMetricaLogger.reportDayUse(mNotificationPreferences, currentTimeMillis,
                        mClidManager.getTrustedApplications().size(), uuid,
                        mTrendRetriever.isAvailable());
            } catch (InterruptedException e) {
                SearchLibInternalCommon.logException(e);
                // Restores the interrupt flag that the caught exception cleared, so callers
                // further up can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    @NonNull
    LaunchIntentBuilder getLaunchIntentBuilder() {
        // Both this and getLaunchIntentHandler ask the subclass's config on every call instead of
        // caching the result.
        return getLaunchIntentConfig().getIntentBuilder();
    }

    @NonNull
    LaunchIntentHandler getLaunchIntentHandler() {
        return getLaunchIntentConfig().getIntentHandler();
    }

    @NonNull
    protected abstract LaunchIntentConfig getLaunchIntentConfig();

    void onInstallReferrer(final @NonNull Intent intent) {
        mInstallReferrerHandler.onReceive(intent);
    }

    @NonNull
    PreferencesManager getPreferencesManager() {
        // Double-checked creation: the first caller builds the manager, runs update(), then
        // applies the preferences migration. Only after that is the manager stored, so no thread
        // ever sees an unmigrated manager.
        if (mPreferencesManager == null) {
            synchronized (this) {
                if (mPreferencesManager == null) {
                    final PreferencesManager manager = new PreferencesManager(mAppContext);
                    manager.update();
                    final PreferencesMigration migration = new PreferencesMigration(mAppContext,
                            mNotificationPreferences, mClidManager);
                    migration.updatePreferenceManager(manager);
                    mPreferencesManager = manager;
                }
            }
        }
        return mPreferencesManager;
    }

    @NonNull
    final LocalPreferencesHelper getLocalPreferencesHelper() {
        return mLocalPreferencesHelper;
    }

    @NonNull
    ClidRetriever getClidRetriever() {
        return mClidRetriever;
    }

    /**
     * This does nothing here and only serves as a hook that subclasses can override.
     */
    void onNetworkStateChanged(final int networkType) {
    }

    @NonNull
    JsonAdapterFactory getJsonAdapterFactory() {
        return mJsonAdapterFactory;
    }

    /**
     * This is read once, in the constructor, to configure TrendRetriever, so a later change in the
     * returned value does not reach it.
     */
    @Deprecated
    abstract boolean isPluginMode();

    @NonNull
    public NotificationConfig getNotificationConfig() {
        return mNotificationConfig;
    }

    @NonNull
    TrendRetriever getTrendRetriever() {
        return mTrendRetriever;
    }

    @NonNull
    abstract BaseInformerDataProviderFactory getInformerDataProviderFactory();

    @NonNull
    final JsonCache getJsonCache() {
        return mJsonCache;
    }

    @NonNull
    UiConfig getUiConfig() {
        return mUiConfig;
    }

    @NonNull
    public SplashConfig getSplashConfig() {
        return mSplashConfig;
    }

    void installBar() {
        // mode 0: no splash screen, enable the bar directly
        if (getSplashConfig().getMode() == 0) {
            boolean isEnabled = isBarEnabled();
            // In mode 0 the bar is switched on with status code 1 only when it is off and its
            // status code is not one of 3, 4 or 6, which isBarDisabledExplicitly treats as
            // explicit. If the bar is already on, or is explicitly off, nothing changes.
            if (!isEnabled && !isBarDisabledExplicitly()) {
                enableBar(true, 1);
            }
        } else {
            // Any mode other than 0 leaves the decision to the splash screen.
            mSplashManager.showSplashScreen();
        }
    }

    boolean isBarEnabled() {
        return getNotificationPreferences().isNotificationEnabled();
    }

    @SuppressLint("SwitchIntDef")
    void enableBar(final boolean enable, final int statusCode) {
        final NotificationPreferencesWrapper preferences = getNotificationPreferences();
        // The old flag is read before the write because the status remapping below applies only
        // when the bar was off before this call.
        final boolean oldEnable = preferences.isNotificationEnabled();
        preferences.setNotificationEnabled(getClidManager(), enable, statusCode);
        if (!oldEnable) {
            if (enable) {
                // The switch reads the status code after setNotificationEnabled has stored it.
                // When enabling from off, codes 0, 3 and 4 become 5; when disabling from off,
                // codes 0, 1, 2 and 5 become 6; any other code is kept. For example, if the code
                // reads 4 after enableBar(true, 1), it ends as 5.
                switch (preferences.getNotificationStatusCode()) {
                    case 0:
                    case 3:
                    case 4:
                        preferences.setNotificationStatusCode(5);
                        break;
                }
            } else {
                switch (preferences.getNotificationStatusCode()) {
                    case 0:
                    case 1:
                    case 2:
                    case 5:
                        preferences.setNotificationStatusCode(6);
                        break;
                }
            }
        }
        try {
            // The notification service is restarted on every call, even when the flag did not
            // change, using the active bar application from ClidManager.
            NotificationServiceStarter.restartOnSettingChanged(mAppContext, getClidManager().getActiveBarApplication());
        } catch (InterruptedException e) {
            Log.e(TAG, "", e);
            Thread.currentThread().interrupt();
        }
    }

    @SuppressLint("SwitchIntDef")
    boolean isBarDisabledExplicitly() {
        // Codes 3, 4 and 6 count as an explicit turn-off. 6 is also the code enableBar writes when
        // disabling a bar that was already off.
        switch (getNotificationPreferences().getNotificationStatusCode()) {
            case 3:
            case 4:
            case 6:
                return true;
            default:
                return false;
        }
    }

    /**
     * Reacts only to events whose clid matches the package-name string given to ClidManager and
     * whose target is "bar". On each such event it starts the notification service and remembers
     * the new holder. The change is reported only when the bar is enabled and this app is the new
     * or the previous holder.
     */
    private class ClidManagerListener implements ClidManager.OnMaxVersionApplicationChangedListener {
        @Nullable
        private String mCurrentMaxVersionApp;

        @Override
        public void onMaxVersionApplicationChanged(@NonNull final String clid,
                                                   @NonNull final String targetClid,
                                                   @Nullable final String newApp) {
            final String packageName = mAppContext.getPackageName();
            Log.d(TAG, packageName + " START SERVICE: onMaxVersionApplicationChanged");
            if ("ru.yandex.searchplugin".equals(clid)
                    && "bar".equals(targetClid)) {
                Log.d(TAG, packageName + " ClidManagerListener!");
                Intent serviceIntent = new Intent(mAppContext, NotificationService.class);
                // When logging is off, this check skips building the intent's string form.
                if (Log.isEnabled()) {
                    Log.d(TAG, packageName + " Intent " + serviceIntent);
                }
                Log.d(TAG, "START SERVICE: onMaxVersionApplicationChanged");
                NotificationServiceStarter.maybeStartService(mAppContext, serviceIntent, false);
                String oldApp = mCurrentMaxVersionApp;
                // For example, if this app held the bar and another package takes it,
                // takenAppOnScreen is false and the change is reported with the other package's
                // name and false.
                final boolean takenAppOnScreen = packageName.equals(newApp);
                if (mNotificationPreferences.isNotificationEnabled()
                        && (takenAppOnScreen || packageName.equals(oldApp))) {
                    mMetricaLogger.reportBarApplicationChanged(newApp, takenAppOnScreen);
                }
                mCurrentMaxVersionApp = newApp;
            }
        }
    }

    abstract void cancelInformersUpdate();
}
