package ru.yandex.searchlib;

import androidx.annotation.NonNull;

import ru.yandex.searchlib.cache.JsonCache;
import ru.yandex.searchlib.json.StandaloneJsonAdapterFactory;
import ru.yandex.searchlib.lamesearch.LocationUtils;
import ru.yandex.searchlib.promo.PromoManager;
import ru.yandex.searchlib.startup.StartupHelper;
import ru.yandex.searchlib.stat.StandaloneMetricaLogger;

public class SearchLibInternal extends SearchLibInternalCommon {
    /**
     * The cast holds because the standalone SearchLib.init only ever registers a SearchLibImpl.
     */
    @NonNull
    protected static SearchLibImpl impl() {
        return (SearchLibImpl) SearchLibInternalCommon.impl();
    }

    /**
     * Like every accessor here, this throws IllegalStateException until SearchLib.init has run.
     */
    @NonNull
    public static LocationUtils getLocationUtils() {
        return impl().getLocationUtils();
    }

    /**
     * This method is exposed here only to allow customizing the strategy of
     * configuring JSON adapter. You should NOT use this method,
     * use {@link SearchLibConfiguration.Builder#jsonAdapterFactory}
     * instead.
     *
     * @return factory to build JSON adapters
     */
    @NonNull
    public static StandaloneJsonAdapterFactory getJsonAdapterFactory() {
        return impl().getJsonAdapterFactory();
    }

    @NonNull
    public static StartupHelper getStartupHelper() {
        return impl().getStartupHelper();
    }

    @NonNull
    public static StandaloneMetricaLogger getMetricaLogger() {
        // The cast holds because SearchLibImpl always builds its base class with a
        // StandaloneMetricaLogger.
        return (StandaloneMetricaLogger) SearchLibInternalCommon.getMetricaLogger();
    }

    @NonNull
    public static JsonCache getJsonCache() {
        return impl().getJsonCache();
    }

    @NonNull
    public static PromoManager getPromoManager() {
        return impl().getPromoManager();
    }

    /**
     * This sends the daily report using the startup helper's UUID. It requires prior
     * initialization.
     */
    public static void reportDaily() {
        impl().reportDaily();
    }
}
