/*
 * Fetches the trending queries over HTTP, caches the parsed answer under a single cache id and
 * notifies the registered listeners. updateTrends, run on a worker thread, checks availability,
 * builds a fresh executor, parses through the factory's adapter, stores the result and then calls
 * each listener before returning it. getFromCache and isOutdated let callers decide whether a
 * fetch is needed, using the cache's insertion time plus the answer's age. invalidate deletes the
 * cached entry.
 */
package ru.yandex.searchlib.notification;

import android.content.Context;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.cache.JsonCache;
import ru.yandex.searchlib.common.BuildConfig;
import ru.yandex.searchlib.json.JsonAdapterFactory;
import ru.yandex.searchlib.json.JsonException;
import ru.yandex.searchlib.network.HttpRequestExecutor;
import ru.yandex.searchlib.network.Parser;
import ru.yandex.searchlib.network.Request;
import ru.yandex.searchlib.util.Log;

/**
 * Fetches the trending queries, keeps them in the JSON cache and tells its listeners.
 */
public class TrendRetriever {

    private static final String TAG = "SearchLib:TrendRetriever";
    /**
     * One key serves put, get, getInsertionTime and delete, so all four refer to the same entry.
     */
    static final String CACHE_ID = "ru.yandex.searchlib.trends";
    /**
     * Built from the configured informers base address; TrendRequest adds the app_id and lang
     * parameters to it.
     */
    static final String TRENDS_URL = BuildConfig.SEARCHLIB_INFORMERS_URL + "/search/trends";

    @NonNull
    private final Context mContext;
    @NonNull
    private final JsonCache mJsonCache;
    @NonNull
    private final JsonAdapterFactory mJsonAdapterFactory;
    private final boolean mPluginMode;
    /**
     * Copy-on-write, so listeners can be added from another thread while updateTrends iterates;
     * each loop works on a snapshot and never sees a ConcurrentModificationException.
     */
    @NonNull
    private final List<TrendListener> mListeners = new CopyOnWriteArrayList<>();

    public TrendRetriever(@NonNull Context context, @NonNull JsonCache jsonCache,
                          @NonNull JsonAdapterFactory jsonAdapterFactory, boolean pluginMode) {
        mContext = context;
        mJsonCache = jsonCache;
        mJsonAdapterFactory = jsonAdapterFactory;
        mPluginMode = pluginMode;
    }

    /**
     * There is no way to remove a listener, and adding the same one twice makes it be called
     * twice.
     */
    public void addListener(@NonNull TrendListener listener) {
        mListeners.add(listener);
    }

    /**
     * The search plugin always has trends; an app embedding the library has them when its
     * notification config turns them on.
     */
    public boolean isAvailable() {
        return mPluginMode || SearchLibInternalCommon.getNotificationConfig().isTrendsEnabled();
    }

    @Nullable
    public TrendResponse getFromCache() {
        // A read IOException is logged and turned into null, so callers handle a single null case.
        try {
            return mJsonCache.get(CACHE_ID, mJsonAdapterFactory.getTrendResponseAdapter());
        } catch (IOException e) {
            Log.e(TAG, "", e);
            return null;
        }
    }

    /**
     * Cached trends stay fresh for their age (seconds) from when they were stored.
     */
    public boolean isOutdated(@NonNull TrendResponse trendResponse) {
        // Example: trends stored at time T with an age of 3600 seconds go stale once the current
        // time passes T plus 3,600,000 ms. At exactly that instant they still count as fresh,
        // because the comparison is strict.
        return System.currentTimeMillis()
                > mJsonCache.getInsertionTime(CACHE_ID) + TimeUnit.SECONDS.toMillis(trendResponse.getAge());
    }

    /**
     * @return the fetched trends, stored and handed to the listeners; null when trends are not
     * available or the request failed
     */
    @Nullable
    @WorkerThread
    public TrendResponse updateTrends() {
        // Returning before any network work means a disabled setup makes no request and leaves the
        // cache untouched.
        if (!isAvailable()) {
            return null;
        }
        try {
            // A new executor on each call, carrying the shared provider's defaults such as the
            // 30-second timeout; this declaration gives the raw builder its response type.
            final HttpRequestExecutor<TrendResponse> executor =
                    SearchLibInternalCommon.getNetworkExecutorProvider().create().build();
            final TrendResponse response = executor.executeRequest(new TrendRequest());
            // Stored before the listeners run, so a listener that reads the cache already sees the
            // new trends. If put throws IOException, no listener is called and null is returned.
            mJsonCache.put(CACHE_ID, response, mJsonAdapterFactory.getTrendResponseAdapter());
            // Listeners run on this worker thread in the order they were added. An unchecked
            // exception from one skips the rest and leaves the method, because only the request's
            // checked errors are caught.
            for (TrendListener listener : mListeners) {
                listener.onTrendRetrieved(response);
            }
            return response;
        } catch (InterruptedException e) {
            // Restores the interrupt flag and falls through to return null, so the calling thread
            // can still react to the interruption.
            Thread.currentThread().interrupt();
        } catch (IOException | HttpRequestExecutor.BadResponseCodeException
                | Parser.IncorrectResponseException e) {
            // Network, status-code, parse and cache-write errors are all logged here and end in
            // null.
            Log.e(TAG, "Trends update failed", e);
        }
        return null;
    }

    /**
     * Drops the cached trends (a locale change makes them stale), so the next fetch asks again.
     */
    public void invalidate() {
        try {
            // A failed delete is only logged, so the old entry may remain.
            mJsonCache.delete(CACHE_ID);
        } catch (IOException e) {
            Log.e(TAG, "", e);
        }
    }

    public interface TrendListener {
        /**
         * Called on the thread running updateTrends, with the same object that was just cached and
         * will be returned.
         */
        void onTrendRetrieved(@NonNull TrendResponse trendResponse);
    }

    private class TrendRequest implements Request<TrendResponse> {

        @NonNull
        @Override
        public String getMethod() {
            return METHOD_GET;
        }

        @NonNull
        @Override
        public Parser<TrendResponse> getResponseParser() {
            return new Parser<TrendResponse>() {
                @NonNull
                @Override
                public TrendResponse parse(@NonNull InputStream inputStream)
                        throws IOException, IncorrectResponseException {
                    try {
                        // The same adapter reads the network answer and the cache, so both go
                        // through one form.
                        final TrendResponse response =
                                mJsonAdapterFactory.getTrendResponseAdapter().fromJson(inputStream);
                        // A null from the adapter is rejected here, so updateTrends never caches
                        // or announces a null.
                        if (response == null) {
                            throw new IncorrectResponseException("no trends");
                        }
                        return response;
                    } catch (JsonException e) {
                        // Malformed JSON is reported as a wrong answer, which updateTrends logs
                        // the same way as I/O errors.
                        throw new IncorrectResponseException(e);
                    }
                }
            };
        }

        @NonNull
        @Override
        public Uri getUrl() {
            // Built on every request, so the lang value follows the current default locale;
            // Locale.toString gives forms such as en_US, joining language and country with an
            // underscore.
            return Uri.parse(TRENDS_URL).buildUpon()
                    .appendQueryParameter("app_id", mContext.getPackageName())
                    .appendQueryParameter("lang", Locale.getDefault().toString())
                    .build();
        }
    }
}
