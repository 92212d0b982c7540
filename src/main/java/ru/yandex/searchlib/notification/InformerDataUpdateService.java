/*
 * An IntentService that refreshes informer data and trends on its worker thread and then
 * reschedules itself. onHandleIntent reads the informer names and the trend flag from the intent.
 * It fetches the informers over HTTP through updateInformers, which also stores the response in
 * the JSON cache, and it asks the trend retriever for trends. If either result arrives, it records
 * the update time and restarts the notification through NotificationServiceStarter. It then sets a
 * one-shot alarm to start NotificationService after a delay that getMinUpdateTime derives from the
 * results. onCreate pulls the collaborators from SearchLibInternal, so they are set before any
 * intent is handled.
 */
package ru.yandex.searchlib.notification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ru.yandex.searchlib.SearchLibInternal;
import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.json.StandaloneJsonAdapterFactory;
import ru.yandex.searchlib.lamesearch.LocationUtils;
import ru.yandex.searchlib.network.HttpRequestExecutor;
import ru.yandex.searchlib.network.InformersDataResponse;
import ru.yandex.searchlib.network.InformersRequest;
import ru.yandex.searchlib.network.Parser;
import ru.yandex.searchlib.preferences.LocalPreferencesHelper;
import ru.yandex.searchlib.startup.StartupHelper;
import ru.yandex.searchlib.util.Log;

public class InformerDataUpdateService extends IntentService {
    public static final String KEY_INFORMERS_TO_UPDATE = "informers_to_update";
    public static final String KEY_UPDATE_TRENDS = "update_trends";

    private static final String TAG = "Searchlib:" + InformerDataUpdateService.class.getSimpleName();
    /**
     * Fixed delay used when neither response gives a bound, for example when both fetches failed.
     */
    private static final long UPDATE_TIME = TimeUnit.MINUTES.toMillis(15);
    /**
     * Lower clamp for any delay taken from the TTLs.
     */
    public static final long MIN_UPDATE_TIME = TimeUnit.MINUTES.toMillis(10);
    /**
     * Upper clamp for any delay taken from the TTLs.
     */
    public static final long DAILY_UPDATE_TIME = TimeUnit.DAYS.toMillis(1);
    /**
     * Caps the delay at one hour whenever a trend response was obtained.
     */
    private static final long MIN_TREND_UPDATE_TIME = TimeUnit.HOURS.toMillis(1);

    private StandaloneJsonAdapterFactory mJsonAdapterFactory;
    private StartupHelper mStartupHelper;
    private LocationUtils mLocationUtils;
    private LocalPreferencesHelper mLocalPreferencesHelper;
    private TrendRetriever mTrendRetriever;

    public InformerDataUpdateService() {
        super(InformerDataUpdateService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mJsonAdapterFactory = SearchLibInternal.getJsonAdapterFactory();
        mStartupHelper = SearchLibInternal.getStartupHelper();
        mLocationUtils = SearchLibInternal.getLocationUtils();
        mTrendRetriever = SearchLibInternal.getTrendsRetriever();
        mLocalPreferencesHelper = SearchLibInternal.getLocalPreferencesHelper();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final List<String> informersToUpdate = intent.getStringArrayListExtra(KEY_INFORMERS_TO_UPDATE);
        InformersDataResponse informersDataResponse = null;
        // A null or empty list skips the network request entirely and leaves the informer response
        // null.
        if (informersToUpdate != null && !informersToUpdate.isEmpty()) {
            Log.d(TAG, "Update informers: [" + TextUtils.join(", ", informersToUpdate) + "]");
            informersDataResponse = updateInformers(informersToUpdate);
        } else {
            Log.d(TAG, "No informers to update is specified");
        }

        final TrendResponse trendsResponse;
        // Trends are fetched only when the caller sets this flag, because a missing extra reads as
        // false.
        if (intent.getBooleanExtra(KEY_UPDATE_TRENDS, false)) {
            trendsResponse = mTrendRetriever.updateTrends();
        } else {
            trendsResponse = null;
        }

        // The update time and the notification restart happen only when at least one fetch
        // returned a result.
        if (informersDataResponse != null || trendsResponse != null) {
            mLocalPreferencesHelper.openPreferences().getInformersDataPreferences()
                    .setLastInformerUpdateTime(System.currentTimeMillis());
            NotificationServiceStarter.restartOnSettingChanged(this);
        }
        // Rescheduling runs even when both fetches failed, so the cycle keeps going, and in that
        // case the delay is UPDATE_TIME.
        scheduleInformersUpdate(this, getMinUpdateTime(informersDataResponse, trendsResponse));
    }

    @Nullable
    public InformersDataResponse updateInformers(@NonNull final List<String> enabledInformers) {
        final HttpRequestExecutor<InformersDataResponse> httpRequestExecutor = SearchLibInternalCommon.getNetworkExecutorProvider().create().build();

        final InformersRequest.Builder requestBuilder = new InformersRequest.Builder(getApplicationContext(),
                mStartupHelper, mLocationUtils, mJsonAdapterFactory);

        for (String enabledInformer : enabledInformers) {
            requestBuilder.addInformer(enabledInformer);
        }

        try {
            InformersDataResponse informersDataResponse = httpRequestExecutor.executeRequest(requestBuilder.build());
            try {
                SearchLibInternal.getJsonCache().put("ru.yandex.searchlib.bar.informers.v3",
                        informersDataResponse, mJsonAdapterFactory.getInformersResponseAdapter());
                Log.d(TAG, getPackageName() + "getDataForInformers: stored ru.yandex.searchlib.bar.informers.v3");
            } catch (RuntimeException e) {
                Log.e(TAG, "Failed to store informers response to cache", e);
            }
            return informersDataResponse;
        } catch (InterruptedException | InterruptedIOException e) {
            Log.e(TAG, "Interrupted", e);
            // Catching the interruption clears the thread's interrupt flag, so it is set again for
            // code further up the stack.
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            Log.e(TAG, "No network: ", e);
        } catch (HttpRequestExecutor.BadResponseCodeException e) {
            Log.e(TAG, "Bad response code", e);
        } catch (Parser.IncorrectResponseException e) {
            Log.e(TAG, "Error while parsing response", e);
        }
        return null;
    }

    /**
     * RTC does not wake the device, so the alarm fires at the next wall-clock time after now plus
     * the offset once the device is awake. Setting an alarm again with a matching PendingIntent
     * replaces the earlier one.
     */
    static void scheduleInformersUpdate(@NonNull final Context context, final long timeOffset) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Log.d(TAG, String.format(Locale.US, "Schedule next update after %d delay", timeOffset));
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + timeOffset, getScheduledAlarmIntent(context));
    }

    /**
     * The same target, extras and request code 0 on every call produce a matching PendingIntent,
     * which lets cancelInformersUpdate remove the alarm set by scheduleInformersUpdate.
     */
    private static PendingIntent getScheduledAlarmIntent(@NonNull final Context context) {
        final Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra("update_preferences", false);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void cancelInformersUpdate(@NonNull final Context context) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        alarmManager.cancel(getScheduledAlarmIntent(context));
    }

    /**
     * Takes the smallest TTL among the weather, rates and traffic entries present, looking each
     * one up by its id. It returns Long.MAX_VALUE when there is no Ttl or none of the three
     * entries, and getMinUpdateTime reads that value as no bound.
     */
    static long getInformersMinTtl(@NonNull final InformersDataResponse informersDataResponse) {
        long timeOffset = Long.MAX_VALUE;
        final Ttl ttl = informersDataResponse.getTtl();
        if (ttl != null) {
            if (informersDataResponse.getWeather() != null) {
                final long weatherTtl = ttl.getTtl(informersDataResponse.getWeather().getId());
                timeOffset = Math.min(timeOffset, weatherTtl);
            }
            if (informersDataResponse.getRates() != null) {
                final long ratesTtl = ttl.getTtl(informersDataResponse.getRates().getId());
                timeOffset = Math.min(timeOffset, ratesTtl);
            }
            if (informersDataResponse.getTraffic() != null) {
                final long trafficTtl = ttl.getTtl(informersDataResponse.getTraffic().getId());
                timeOffset = Math.min(timeOffset, trafficTtl);
            }
        }
        return timeOffset;
    }

    /**
     * Combines the informer TTL with the one-hour trend cap, then clamps the result between 10
     * minutes and 1 day. For example, a TTL of 5 minutes with trends gives min(5 min, 1 h) = 5
     * min, which is raised to 10 min. A TTL of 2 days without trends is lowered to 1 day.
     */
    static long getMinUpdateTime(@Nullable final InformersDataResponse informersDataResponse,
            @Nullable final TrendResponse trendResponse) {
        long timeOffset = Long.MAX_VALUE;
        if (informersDataResponse != null) {
            timeOffset = Math.min(timeOffset, getInformersMinTtl(informersDataResponse));
        }
        if (trendResponse != null) {
            timeOffset = Math.min(timeOffset, MIN_TREND_UPDATE_TIME);
        }
        // The MAX_VALUE sentinel means neither source set a bound, so the 15-minute default is
        // used without clamping.
        if (timeOffset == Long.MAX_VALUE) {
            timeOffset = UPDATE_TIME;
        } else {
            timeOffset = Math.min(Math.max(MIN_UPDATE_TIME, timeOffset), DAILY_UPDATE_TIME);
        }
        return timeOffset;
    }
}
