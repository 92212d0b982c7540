/*
 * Supplies informer data for the notification bar and decides when that data should be refreshed.
 * fetch reads weather, traffic and rates from a JSON cache and trends from the TrendRetriever, and
 * stores them in fields that the getters return. It then either schedules the next update through
 * InformerDataUpdateService or starts that service to fetch fresh data. The fresh-data request is
 * throttled by the last recorded update time. The getters return null until a fetch has found
 * data.
 */
package ru.yandex.searchlib.notification;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;

import ru.yandex.searchlib.SearchLibInternal;
import ru.yandex.searchlib.cache.JsonCache;
import ru.yandex.searchlib.json.StandaloneJsonAdapterFactory;
import ru.yandex.searchlib.network.InformersDataResponse;
import ru.yandex.searchlib.preferences.InformersDataPreferences;
import ru.yandex.searchlib.util.Log;
import ru.yandex.searchlib.util.NetworkUtil;

class StandaloneInformerDataProvider implements InformerDataProvider {

    public static final String TAG = "SearchLib:InformerDataProvider";

    /**
     * Key of the informers entry in JsonCache. It is used for reading, deleting and the insertion
     * time.
     */
    static final String CACHE_ID = "ru.yandex.searchlib.bar.informers.v3";
    private static final int CACHE_VERSION = 3;

    @NonNull
    private final Context mContext;

    @NonNull
    private final TrendRetriever mTrendRetriever;

    @NonNull
    private final NotificationPreferencesWrapper mNotificationPreferences;

    @NonNull
    private final InformersDataPreferences mInformersDataPreferences;

    @NonNull
    private final JsonCache mJsonCache;

    @NonNull
    private final StandaloneJsonAdapterFactory mJsonAdapterFactory;

    /**
     * These three fields change only when a cached response is read. If the read yields null, the
     * values from the previous fetch are kept.
     */
    @Nullable
    private TrafficInformerData mTrafficInformerData = null;

    @Nullable
    private WeatherInformerData mWeatherInformerData = null;

    @Nullable
    private RatesInformerData mRatesInformerData = null;

    @Nullable
    private TrendResponse mTrendResponse = null;

    StandaloneInformerDataProvider(
            @NonNull final Context context,
            @NonNull final TrendRetriever trendRetriever,
            @NonNull final NotificationPreferencesWrapper notificationPreferences,
            @NonNull final InformersDataPreferences informersDataPreferences,
            @NonNull final JsonCache jsonCache,
            @NonNull final StandaloneJsonAdapterFactory jsonAdapterFactory
    ) {
        mContext = context;
        mTrendRetriever = trendRetriever;
        mNotificationPreferences = notificationPreferences;
        mInformersDataPreferences = informersDataPreferences;
        mJsonCache = jsonCache;
        mJsonAdapterFactory = jsonAdapterFactory;
    }

    @Override
    public void fetch() {
        SearchLibInternal.reportDaily();

        boolean anyInformerEnabled =
                mNotificationPreferences.isWeatherInformerEnabled()
                        || mNotificationPreferences.isTrafficInformerEnabled()
                        || mNotificationPreferences.isRatesInformerEnabled();

        // With no informer enabled and no trends available, only a daily update is scheduled and
        // the stored data is left as it is.
        if (!anyInformerEnabled && !mTrendRetriever.isAvailable()) {
            InformerDataUpdateService.scheduleInformersUpdate(mContext, InformerDataUpdateService.DAILY_UPDATE_TIME);
        } else {
            InformersDataResponse informersDataResponse = null;

            if (anyInformerEnabled) {
                informersDataResponse = getDataForInformers();
                if (informersDataResponse != null) {
                    mWeatherInformerData = informersDataResponse.getWeather() != null
                            ? new WeatherInformerDataImpl(informersDataResponse.getWeather())
                            : null;
                    mTrafficInformerData = informersDataResponse.getTraffic() != null
                            ? new TrafficInformerDataImpl(informersDataResponse.getTraffic())
                            : null;
                    mRatesInformerData = informersDataResponse.getRates() != null
                            ? new RatesInformerDataImpl(informersDataResponse.getRates())
                            : null;
                }
            }

            // Trends are always re-read from their cache in this branch, and the result may be
            // null.
            mTrendResponse = mTrendRetriever.getFromCache();

            long minUpdateTime = InformerDataUpdateService.getMinUpdateTime(
                    informersDataResponse, mTrendResponse);

            // Informers count as outdated only when at least one is enabled and the cached
            // response is absent, past its TTL, or missing an enabled informer.
            boolean informersOutdated = anyInformerEnabled
                    && (informersDataResponse == null
                    || isInformersCacheOutdated(informersDataResponse)
                    || isResponseIncomplete(informersDataResponse));

            boolean trendsOutdated = mTrendResponse == null
                    || mTrendRetriever.isOutdated(mTrendResponse);

            boolean isUpToDate = !informersOutdated && !trendsOutdated;

            if (isUpToDate) {
                Log.d(TAG, "All is up to date");
                InformerDataUpdateService.scheduleInformersUpdate(mContext, minUpdateTime);
            } else {
                // A refresh is requested only when no update time is recorded or MIN_UPDATE_TIME
                // has passed since it. Otherwise this fetch neither requests nor schedules
                // anything.
                Long lastInformerUpdateTime = mInformersDataPreferences.getLastInformerUpdateTime();
                if (lastInformerUpdateTime == null
                        || lastInformerUpdateTime + InformerDataUpdateService.MIN_UPDATE_TIME
                        < System.currentTimeMillis()) {
                    Log.d(TAG, mContext.getPackageName() + " request new data for informers!");
                    requestInformersDataUpdate(informersOutdated, trendsOutdated);
                }
            }
        }
    }

    @Nullable
    @Override
    public TrafficInformerData getTrafficInformerData() {
        return mTrafficInformerData;
    }

    @Nullable
    @Override
    public WeatherInformerData getWeatherInformerData() {
        return mWeatherInformerData;
    }

    @Nullable
    @Override
    public RatesInformerData getRatesInformerData() {
        return mRatesInformerData;
    }

    @Nullable
    @Override
    public TrendResponse getTrendResponse() {
        return mTrendResponse;
    }

    @Nullable
    private InformersDataResponse getDataForInformers() {
        InformersDataResponse informersDataResponse = null;
        // When bar data is flagged invalid and getNetworkState returns 1, the cache entry is
        // deleted and the last update time is reset, and null is returned. That makes fetch treat
        // informers as outdated and pass its throttle check.
        if (mInformersDataPreferences.isBarDataInvalid()
                && NetworkUtil.getNetworkState(mContext) == 1) {
            mInformersDataPreferences.setBarDataInvalid(false);
            try {
                mJsonCache.delete(CACHE_ID);
            } catch (IOException e1) {
                Log.e(TAG, "", e1);
            }

            mInformersDataPreferences.resetLastInformerUpdateTime();
        } else {
            try {
                informersDataResponse = mJsonCache.get(
                        CACHE_ID, mJsonAdapterFactory.getInformersResponseAdapter());
            } catch (IOException e1) {
                Log.e(TAG, "", e1);
            }
        }

        return informersDataResponse;
    }

    private boolean isResponseIncomplete(@NonNull InformersDataResponse informersDataResponse) {
        // Since && binds tighter than ||, this is true when any enabled informer is missing from
        // the response.
        return informersDataResponse.getRates() == null
                && mNotificationPreferences.isRatesInformerEnabled()
                || informersDataResponse.getTraffic() == null
                && mNotificationPreferences.isTrafficInformerEnabled()
                || informersDataResponse.getWeather() == null
                && mNotificationPreferences.isWeatherInformerEnabled();
    }

    private void requestInformersDataUpdate(boolean informersOutdated, boolean trendsOutdated) {
        // Nothing is requested while notifications are disabled. The list of informer names is
        // attached only when informers are outdated, while update_trends is always set.
        if (mNotificationPreferences.isNotificationEnabled()
                && (informersOutdated || trendsOutdated)) {
            Intent intent = new Intent(mContext, InformerDataUpdateService.class);
            if (informersOutdated) {
                ArrayList<String> informersNames = new ArrayList<>();
                if (mNotificationPreferences.isWeatherInformerEnabled()) {
                    informersNames.add("weather");
                }
                if (mNotificationPreferences.isRatesInformerEnabled()) {
                    informersNames.add("currency");
                }
                if (mNotificationPreferences.isTrafficInformerEnabled()) {
                    informersNames.add("traffic");
                }
                intent.putStringArrayListExtra("informers_to_update", informersNames);
            }
            intent.putExtra("update_trends", trendsOutdated);
            Log.d(TAG, mContext.getPackageName() + " will request new data for informers!");
            mContext.startService(intent);
        }
    }

    private boolean isInformersCacheOutdated(@NonNull InformersDataResponse informersDataResponse) {
        // Example: inserted at 1000 with a TTL of 600000, the entry is outdated once the clock
        // passes 601000.
        long insertionTime = mJsonCache.getInsertionTime(CACHE_ID);
        long cacheTtl = InformerDataUpdateService.getInformersMinTtl(informersDataResponse);

        return System.currentTimeMillis() > insertionTime + cacheTtl;
    }
}
