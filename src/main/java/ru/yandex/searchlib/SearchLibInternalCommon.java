/*
 * Gives the rest of the library static access to the objects of the one registered impl. Each
 * getter forwards to impl() and holds no state of its own, apart from the exception logger.
 * waitForInit lets a worker thread block until that impl exists.
 */
package ru.yandex.searchlib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.concurrent.Executor;

import ru.yandex.common.clid.ClidManager;
import ru.yandex.common.clid.ClidRetriever;
import ru.yandex.common.clid.ClidServiceConnector;
import ru.yandex.searchlib.network.NetworkExecutorProvider;
import ru.yandex.searchlib.notification.BaseInformerDataProviderFactory;
import ru.yandex.searchlib.notification.NotificationPreferencesWrapper;
import ru.yandex.searchlib.notification.TrendRetriever;
import ru.yandex.searchlib.preferences.LocalPreferencesHelper;
import ru.yandex.searchlib.stat.MetricaLogger;
import ru.yandex.searchlib.util.Log;

/**
 * The library's parts, reached through the one impl that SearchLib.init registered; each call
 * throws IllegalStateException before that.
 */
public class SearchLibInternalCommon extends SearchLibCommon {

    private static final String TAG = "SearchLib";

    /**
     * Volatile so that a logger set on one thread is seen by threads that log exceptions later.
     */
    @Nullable
    private static volatile ExceptionLogger sExceptionLogger;

    @NonNull
    protected static BaseSearchLibImpl impl() {
        return SearchLibCommon.impl();
    }

    static void setExceptionLoggerInternal(@NonNull ExceptionLogger exceptionLogger) {
        sExceptionLogger = exceptionLogger;
    }

    /**
     * Hands a swallowed exception to the host's exception logger, if one was set.
     */
    public static void logException(@NonNull Throwable throwable) {
        Log.e(TAG, "", throwable);
        // Read once into a local, so a concurrent change between the null check and the call
        // cannot make the call fail.
        final ExceptionLogger exceptionLogger = sExceptionLogger;
        if (exceptionLogger != null) {
            exceptionLogger.logException(throwable);
        }
    }

    /**
     * Blocks until SearchLib.init has registered the impl.
     */
    @WorkerThread
    public static void waitForInit() throws InterruptedException {
        // Waits on the latch inherited from SearchLibCommon. It returns at once if the latch has
        // already been released, and throws if the waiting thread is interrupted.
        sInitLatch.await();
    }

    @NonNull
    public static ClidManager getClidManager() {
        return impl().getClidManager();
    }

    @NonNull
    public static ClidRetriever getClidRetriever() {
        return impl().getClidRetriever();
    }

    @NonNull
    public static ClidServiceConnector getClidServiceConnector() {
        return impl().getClidServiceConnector();
    }

    @NonNull
    public static Executor getClidSerialExecutor() {
        // Hands out the impl's own executor, so work queued here from different callers shares one
        // queue.
        return impl().getClidSerialExecutor();
    }

    @NonNull
    public static NotificationPreferencesWrapper getNotificationPreferences() {
        return impl().getNotificationPreferences();
    }

    @NonNull
    public static NotificationConfig getNotificationConfig() {
        return impl().getNotificationConfig();
    }

    @NonNull
    public static LocalPreferencesHelper getLocalPreferencesHelper() {
        return impl().getLocalPreferencesHelper();
    }

    @NonNull
    public static PreferencesManager getPreferencesManager() {
        return impl().getPreferencesManager();
    }

    @NonNull
    public static MetricaLogger getMetricaLogger() {
        return impl().getMetricaLogger();
    }

    @NonNull
    public static NetworkExecutorProvider getNetworkExecutorProvider() {
        return impl().getNetworkExecutorProvider();
    }

    @NonNull
    public static BaseInformerDataProviderFactory getInformerDataProviderFactory() {
        return impl().getInformerDataProviderFactory();
    }

    @NonNull
    public static TrendRetriever getTrendsRetriever() {
        return impl().getTrendRetriever();
    }

    @NonNull
    public static LaunchIntentBuilder getLaunchIntentBuilder() {
        return impl().getLaunchIntentBuilder();
    }

    @NonNull
    public static LaunchIntentHandler getLaunchIntentHandler() {
        return impl().getLaunchIntentHandler();
    }

    @NonNull
    public static UiConfig getUiConfig() {
        return impl().getUiConfig();
    }

    @NonNull
    public static SplashConfig getSplashConfig() {
        return impl().getSplashConfig();
    }

    public static int getSearchlibVersionNumber() {
        return impl().getSearchlibVersionNumber();
    }

    @NonNull
    public static String getSearchlibVersionNumberString() {
        return impl().getSearchlibVersionNumberString();
    }

    @SuppressWarnings("deprecation")
    public static boolean isPluginMode() {
        return impl().isPluginMode();
    }

    /**
     * The library runs embedded in a host application unless it runs in the search plugin itself.
     */
    public static boolean isLibraryMode() {
        // The exact negation of isPluginMode, so it throws in the same way before init.
        return !isPluginMode();
    }

    public static void cancelInformersUpdate() {
        impl().cancelInformersUpdate();
    }

    public static void onNetworkStateChanged(final int networkType) {
        // The network type is passed on unchanged; what it means is up to the impl.
        impl().onNetworkStateChanged(networkType);
    }

    public static void reportEnableBar(final boolean enable, final int installSource) {
        // Only reports to statistics; the bar itself is not turned on or off here.
        impl().getMetricaLogger().reportEnableBar(enable, installSource);
    }
}
