/*
 * Standalone library implementation that builds its collaborators in the constructor from the base
 * class's shared helpers: an informer data factory, a config retriever, a startup helper, a launch
 * intent config and a promo manager. start begins a config fetch and redraws the widget whenever
 * trends arrive. Install referrers and Wi-Fi connections trigger further config fetches, and the
 * location helper is created lazily on first use.
 */
package ru.yandex.searchlib;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

import ru.yandex.common.clid.ClidManagerBehaviorImpl;
import ru.yandex.searchlib.config.ConfigRetriever;
import ru.yandex.searchlib.json.StandaloneJsonAdapterFactory;
import ru.yandex.searchlib.lamesearch.LocationUtils;
import ru.yandex.searchlib.notification.BaseInformerDataProviderFactory;
import ru.yandex.searchlib.notification.InformerDataUpdateService;
import ru.yandex.searchlib.notification.NotificationConfigImpl;
import ru.yandex.searchlib.notification.NotificationPreferencesWrapper;
import ru.yandex.searchlib.notification.NotificationServiceStarter;
import ru.yandex.searchlib.notification.StandaloneInformerDataProviderFactory;
import ru.yandex.searchlib.notification.TrendResponse;
import ru.yandex.searchlib.notification.TrendRetriever;
import ru.yandex.searchlib.promo.PromoManager;
import ru.yandex.searchlib.startup.StartupHelper;
import ru.yandex.searchlib.stat.StandaloneMetricaLogger;
import ru.yandex.searchlib.widget.SimpleWidget;

class SearchLibImpl extends BaseSearchLibImpl<StandaloneMetricaLogger> {
    @NonNull
    private final BaseInformerDataProviderFactory mInformerDataProviderFactory;

    @NonNull
    private final ConfigRetriever mConfigRetriever;

    @Nullable
    private volatile LocationUtils mLocationProvider;

    @NonNull
    private final StartupHelper mStartupHelper;

    @NonNull
    private final LaunchIntentConfig mLaunchIntentConfig;
    @NonNull
    private PromoManager mPromoManager;

    SearchLibImpl(@NonNull final Application appContext,
            @NonNull final SearchLibConfiguration configuration,
            @Nullable final NotificationPreferencesWrapper notificationPreferences,
            @Nullable final Executor clidSerialExecutor) {
        // The base constructor runs first because every field below is built from its getters:
        // trend retriever, preferences, JSON cache, executors and clid manager.
        super(appContext, configuration, new NotificationConfigImpl(), notificationPreferences,
                clidSerialExecutor, new StandaloneMetricaLogger(), new ClidManagerBehaviorImpl());

        mInformerDataProviderFactory = new StandaloneInformerDataProviderFactory(
                getTrendRetriever(), getNotificationPreferences(),
                getLocalPreferencesHelper(), getJsonCache(), getJsonAdapterFactory());

        mConfigRetriever = new ConfigRetriever(appContext, AsyncTask.THREAD_POOL_EXECUTOR,
                getNetworkExecutorProvider(), getLocalPreferencesHelper(), getJsonAdapterFactory());
        mStartupHelper = new StartupHelper(getAppContext(), getLocalPreferencesHelper(),
                getClidSerialExecutor(), getNetworkExecutorProvider());
        // A launch intent config supplied in the configuration is used as is. Otherwise a
        // standalone one is built from the notification preferences, logger, clid manager, splash
        // manager and UI config.
        LaunchIntentConfig launchIntentConfig = configuration.getLaunchIntentConfig();
        if (launchIntentConfig == null) {
            launchIntentConfig = new StandaloneLaunchIntentConfig(getNotificationPreferences(),
                    getMetricaLogger(), getClidManager(), getSplashManager(),
                    configuration.getUiConfig());
        }
        mLaunchIntentConfig = launchIntentConfig;
        mPromoManager = new PromoManager(getAppContext(), mStartupHelper, getStatCounterSender(),
                getMetricaLogger(), getNotificationPreferences());
    }

    @Override
    void start(@NonNull final StatEventReporter statEventReporter) {
        super.start(statEventReporter);
        mConfigRetriever.retrieve();

        // Every retrieved trend forces the widget to update. The listener is added on each start
        // call, and the public init paths call start once per initialisation.
        getTrendRetriever().addListener(new TrendRetriever.TrendListener() {
            @Override
            public void onTrendRetrieved(final TrendResponse trendResponse) {
                SimpleWidget.forceUpdate(mAppContext);
            }
        });
    }

    @Override
    void onInstallReferrer(@NonNull final Intent magicLaunchIntent) {
        super.onInstallReferrer(magicLaunchIntent);
        mConfigRetriever.retrieve();
    }

    @Override
    void onNetworkStateChanged(final int networkType) {
        // Only Wi-Fi triggers work here. For example, TYPE_MOBILE returns without fetching config
        // or touching informers.
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            mConfigRetriever.retrieve();

            // Informer refresh is limited to API levels above M, meaning N and later, and to users
            // who have notifications enabled.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                    && getNotificationPreferences().isNotificationEnabled()) {
                NotificationServiceStarter.maybeUpdateInformers(getAppContext());
            }
        }
    }

    @Override
    boolean isPluginMode() {
        return false;
    }

    @Override
    @NonNull
    BaseInformerDataProviderFactory getInformerDataProviderFactory() {
        return mInformerDataProviderFactory;
    }

    @Override
    void cancelInformersUpdate() {
        InformerDataUpdateService.cancelInformersUpdate(getAppContext());
    }

    @NonNull
    @Override
    StandaloneJsonAdapterFactory getJsonAdapterFactory() {
        return (StandaloneJsonAdapterFactory) super.getJsonAdapterFactory();
    }

    @NonNull
    @Override
    protected LaunchIntentConfig getLaunchIntentConfig() {
        return mLaunchIntentConfig;
    }

    @NonNull
    LocationUtils getLocationUtils() {
        // Double-checked locking: the volatile field makes a fully built instance visible to other
        // threads. The recheck under the lock ensures that concurrent first calls create only one
        // LocationUtils.
        LocationUtils result = mLocationProvider;
        if (result == null) {
            synchronized (this) {
                result = mLocationProvider;
                if (result == null) {
                    result = mLocationProvider = new LocationUtils(getAppContext(), getClidManager(),
                            getNotificationPreferences(), mStartupHelper);
                }
            }
        }
        return result;
    }

    @NonNull
    StartupHelper getStartupHelper() {
        return mStartupHelper;
    }

    @NonNull
    PromoManager getPromoManager() {
        return mPromoManager;
    }

    void reportDaily() {
        // Passes the UUID held by the startup helper to the base class's daily report.
        reportDaily(mStartupHelper.getUuid());
    }

    boolean hasIncompatibleClidableApps() {
        return NotificationServiceStarter.hasIncompatibleClidableApps(mAppContext);
    }
}
