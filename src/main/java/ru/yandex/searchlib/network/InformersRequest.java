/*
 * Describes a GET request for informer cards such as currency rates, traffic and weather. Builder
 * gathers the card names and the required helpers, and it refuses to build with no cards. getUrl
 * assembles the query from app, device, display, language and identifier values plus the
 * comma-joined card list, and getResponseParser supplies an InformersDataResponseParser.
 * HttpRequestExecutor drives these calls: it reads the URL and method, then parses the body with
 * the parser.
 */
package ru.yandex.searchlib.network;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.common.Config;
import ru.yandex.searchlib.json.StandaloneJsonAdapterFactory;
import ru.yandex.searchlib.lamesearch.LocationUtils;
import ru.yandex.searchlib.startup.StartupHelper;

public class InformersRequest implements Request<InformersDataResponse> {

    private static final int SEARCH_BAR_API_VERSION = 2;

    /**
     * Base endpoint taken from Config; getUrl appends all query parameters to it.
     */
    public static final String URL = Config.INFORMERS_URL;

    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_API_VERSION = "apiv";
    public static final String KEY_CARDS = "cards";
    public static final String KEY_LANG = "lang";
    /**
     * Card names accepted by addInformer and sent in the cards parameter.
     */
    public static final String INFORMER_RATES = "currency";
    public static final String INFORMER_TRAFFIC = "traffic";
    public static final String INFORMER_WEATHER = "weather";

    @NonNull
    private final String mPackageName;
    @NonNull
    private final StartupHelper mStartupHelper;
    @NonNull
    private final List<String> mInformers;
    @NonNull
    private final StandaloneJsonAdapterFactory mJsonAdapterFactory;
    @NonNull
    private LocationUtils mLocationUtils;

    /**
     * Source-only annotation marking string parameters meant to hold one of the card names above;
     * it has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Informer {
    }

    public static class Builder {

        @NonNull
        private final Context mApplicationContext;
        @NonNull
        private final StartupHelper mStartupHelper;
        @NonNull
        private final LocationUtils mLocationUtils;
        @NonNull
        private final StandaloneJsonAdapterFactory mJsonAdapterFactory;
        /**
         * Kept in insertion order; duplicates are not removed and are sent as repeated entries.
         */
        @NonNull
        private final List<String> cards;

        public Builder(@NonNull final Context applicationContext,
                       @NonNull final StartupHelper startupHelper,
                       @NonNull final LocationUtils locationUtils,
                       @NonNull final StandaloneJsonAdapterFactory jsonAdapterFactory) {
            mApplicationContext = applicationContext;
            mStartupHelper = startupHelper;
            mLocationUtils = locationUtils;
            mJsonAdapterFactory = jsonAdapterFactory;
            cards = new ArrayList<>();
        }

        @NonNull
        public Builder addInformer(@NonNull @Informer String informerName) {
            cards.add(informerName);
            return this;
        }

        @NonNull
        public InformersRequest build() {
            // Building with no cards throws IllegalStateException, so every request carries at
            // least one card name.
            if (cards.isEmpty()) {
                throw new IllegalStateException("At least one informer must be added");
            }
            return new InformersRequest(mApplicationContext, mStartupHelper, mLocationUtils,
                    cards, mJsonAdapterFactory);
        }
    }

    private InformersRequest(@NonNull final Context applicationContext,
                             @NonNull final StartupHelper startupHelper,
                             @NonNull final LocationUtils locationUtils,
                             @NonNull final List<String> informers,
                             @NonNull final StandaloneJsonAdapterFactory jsonAdapterFactory) {
        // Only the package name is taken from the context, so the request keeps no reference to
        // the Context itself.
        mPackageName = applicationContext.getPackageName();
        mStartupHelper = startupHelper;
        mLocationUtils = locationUtils;
        mInformers = informers;
        mJsonAdapterFactory = jsonAdapterFactory;
    }

    @Override
    @NonNull
    public String getMethod() {
        return METHOD_GET;
    }

    @NonNull
    @Override
    public Parser<InformersDataResponse> getResponseParser() {
        // A new parser is made on each call, and it holds only the shared adapter factory.
        return new InformersDataResponseParser(mJsonAdapterFactory);
    }

    @NonNull
    @Override
    public Uri getUrl() throws InterruptedException {
        // Values are read from the startup helper, the clid manager and the platform at call time,
        // so each call reflects current state. For example, the cards list joins as
        // weather,traffic, and lang uses the Locale string form such as en_US.
        Uri.Builder uriBuilder =
                Uri.parse(URL)
                        .buildUpon()
                        .appendQueryParameter(KEY_APP_ID, mPackageName)
                        .appendQueryParameter(KEY_APP_VERSION, "427")
                        .appendQueryParameter(KEY_APP_PLATFORM, VALUE_ANDROID)
                        .appendQueryParameter(KEY_MANUFACTURER, mStartupHelper.getDeviceManufacturer())
                        .appendQueryParameter(KEY_MODEL, Build.MODEL)
                        .appendQueryParameter(KEY_OS_VERSION, Build.VERSION.RELEASE)
                        .appendQueryParameter(KEY_CLID, SearchLibInternalCommon.getClidManager().getStartupClid())
                        .appendQueryParameter(KEY_SCREEN_W, String.valueOf(mStartupHelper.getDisplayWidth()))
                        .appendQueryParameter(KEY_SCREEN_H, String.valueOf(mStartupHelper.getDisplayHeight()))
                        .appendQueryParameter(KEY_API_VERSION, String.valueOf(SEARCH_BAR_API_VERSION))
                        .appendQueryParameter(KEY_LANG, Locale.getDefault().toString())
                        .appendQueryParameter(KEY_CARDS, TextUtils.join(",", mInformers));

        // The uuid parameter is added only when a non-empty value is known, so a request can go
        // out without it.
        String uuid = mStartupHelper.getUuid();
        if (!TextUtils.isEmpty(uuid)) {
            uriBuilder.appendQueryParameter(KEY_UUID, uuid);
        }
        // The builder is handed to LocationUtils last, after all fixed parameters are in place.
        mLocationUtils.fillLocationValues(uriBuilder);
        return uriBuilder.build();
    }
}
