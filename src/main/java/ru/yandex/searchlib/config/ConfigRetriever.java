/*
 * Runs one config request on the given executor and stores the result in local preferences. The
 * request is a GET to the build's config URL carrying the package name and the tracking id. The
 * reply is parsed with the JSON adapter factory into a ConfigResponse, and its install type is
 * saved. Failures are logged and nothing is stored, so a later retrieve with the install type
 * still unset tries again.
 */
package ru.yandex.searchlib.config;

import android.content.Context;
import android.net.Uri;
import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

import ru.yandex.searchlib.common.BuildConfig;
import ru.yandex.searchlib.json.JsonException;
import ru.yandex.searchlib.json.StandaloneJsonAdapterFactory;
import ru.yandex.searchlib.network.HttpRequestExecutor;
import ru.yandex.searchlib.network.NetworkExecutorProvider;
import ru.yandex.searchlib.network.Parser;
import ru.yandex.searchlib.network.Request;
import ru.yandex.searchlib.preferences.LocalPreferences;
import ru.yandex.searchlib.preferences.LocalPreferencesHelper;
import ru.yandex.searchlib.util.Log;

/**
 * Asks the config server how this install came (its install type) for the tracking id that the
 * install referrer left, once: a stored install type is kept, and without a tracking id there is
 * nothing to ask.
 */
public class ConfigRetriever {

    private static final String TAG = "SearchLib:ConfigRetriever";
    /**
     * Query parameter names for the config URL.
     */
    static final String KEY_TRACKING_ID = "ym_tracking_id";
    static final String KEY_APP_ID = "app_id";

    @NonNull
    private final Context mContext;
    @NonNull
    private final Executor mExecutor;
    @NonNull
    private final NetworkExecutorProvider mNetworkExecutorProvider;
    @NonNull
    private final LocalPreferencesHelper mLocalPreferencesHelper;
    @NonNull
    private final StandaloneJsonAdapterFactory mJsonAdapterFactory;

    public ConfigRetriever(@NonNull Context context, @NonNull Executor executor,
                           @NonNull NetworkExecutorProvider networkExecutorProvider,
                           @NonNull LocalPreferencesHelper localPreferencesHelper,
                           @NonNull StandaloneJsonAdapterFactory jsonAdapterFactory) {
        mContext = context;
        mExecutor = executor;
        mNetworkExecutorProvider = networkExecutorProvider;
        mLocalPreferencesHelper = localPreferencesHelper;
        mJsonAdapterFactory = jsonAdapterFactory;
    }

    public void retrieve() {
        // The work runs on mExecutor, so retrieve returns before any request is made.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final LocalPreferences preferences = mLocalPreferencesHelper.openPreferences();
                final String trackingId = preferences.getTrackingId();
                // A stored install type, of any value, stops every further request. A missing
                // tracking id means there is nothing to ask for.
                if (preferences.getInstallType() != null || trackingId == null) {
                    return;
                }
                try {
                    final HttpRequestExecutor<ConfigResponse> executor =
                            mNetworkExecutorProvider.create().build();
                    final ConfigResponse response = executor.executeRequest(new ConfigRequest(trackingId));
                    // Reached only when the response parsed, so the stored install type always
                    // comes from a server reply.
                    preferences.setInstallType(response.getInstallType());
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the executor's thread still sees the
                    // interruption.
                    Thread.currentThread().interrupt();
                } catch (IOException | HttpRequestExecutor.BadResponseCodeException
                        | Parser.IncorrectResponseException e) {
                    // No rethrow: the install type stays unset and the next retrieve repeats the
                    // request.
                    Log.e(TAG, "Config request failed", e);
                }
            }
        });
    }

    private class ConfigRequest implements Request<ConfigResponse> {

        @NonNull
        private final String mTrackingId;

        ConfigRequest(@NonNull String trackingId) {
            mTrackingId = trackingId;
        }

        @NonNull
        @Override
        public String getMethod() {
            return METHOD_GET;
        }

        @NonNull
        @Override
        public Parser<ConfigResponse> getResponseParser() {
            return new Parser<ConfigResponse>() {
                @NonNull
                @Override
                public ConfigResponse parse(@NonNull InputStream inputStream)
                        throws IOException, IncorrectResponseException {
                    try {
                        final ConfigResponse response =
                                mJsonAdapterFactory.getConfigResponseAdapter().fromJson(inputStream);
                        // A null result from the adapter is treated as a bad response, so a
                        // missing config is never stored.
                        if (response == null) {
                            throw new IncorrectResponseException("no config");
                        }
                        return response;
                    } catch (JsonException e) {
                        // Wrapped so that all parse failures reach retrieve as one exception type,
                        // which it catches and logs.
                        throw new IncorrectResponseException(e);
                    }
                }
            };
        }

        @NonNull
        @Override
        public Uri getUrl() {
            // Uri.Builder encodes both values. Example: the tracking id "a b" is sent as
            // ym_tracking_id=a%20b, after app_id.
            return Uri.parse(BuildConfig.SEARCHLIB_CONFIG_URL).buildUpon()
                    .appendQueryParameter(KEY_APP_ID, mContext.getPackageName())
                    .appendQueryParameter(KEY_TRACKING_ID, mTrackingId)
                    .build();
        }
    }
}
