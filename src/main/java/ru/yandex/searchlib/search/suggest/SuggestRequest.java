/*
 * Describes one HTTP GET to the suggest endpoint. It builds the URL from the typed text, the app
 * identity and startup data, and supplies the parser that will read the reply. Everything is
 * passed in through the constructor and stored, and the URL is built only when getUrl is called.
 */
package ru.yandex.searchlib.search.suggest;

import android.net.Uri;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import ru.yandex.common.clid.ClidManager;
import ru.yandex.searchlib.json.StandaloneJsonAdapterFactory;
import ru.yandex.searchlib.network.Parser;
import ru.yandex.searchlib.network.Request;
import ru.yandex.searchlib.startup.StartupHelper;

public class SuggestRequest implements Request<SuggestResponse> {
    private static final String KEY_APP_ID = "app_id";
    /**
     * The typed query text is sent under this key.
     */
    private static final String KEY_PART = "part";
    private static final String KEY_LANG = "lang";
    private static final String KEY_VERSION = "version";

    /**
     * Fixed protocol version sent with every request.
     */
    private static final String VALUE_VERSION = "2";

    @NonNull
    private final String mBaseUrl;
    @NonNull
    private final String mPackageName;
    /**
     * Kept because it is both sent in the URL and handed to the parser to compute tap-ahead text.
     */
    @NonNull
    private final String mPart;
    @NonNull
    private final StartupHelper mStartupHelper;
    @NonNull
    private final ClidManager mClidManager;
    @NonNull
    private final StandaloneJsonAdapterFactory mJsonAdapterFactory;

    SuggestRequest(
            @NonNull String baseUrl,
            @NonNull String packageName,
            @NonNull String part,
            @NonNull StartupHelper startupHelper,
            @NonNull ClidManager clidManager,
            @NonNull StandaloneJsonAdapterFactory jsonAdapterFactory) {

        mBaseUrl = baseUrl;
        mPackageName = packageName;
        mPart = part;
        mStartupHelper = startupHelper;
        mClidManager = clidManager;
        mJsonAdapterFactory = jsonAdapterFactory;
    }

    @NonNull
    @Override
    public Uri getUrl() throws InterruptedException {
        // Parameters are appended in a fixed order to whatever query string the base URL already
        // has. The clid is added even when the active clid is empty.
        final Uri.Builder builder = Uri.parse(mBaseUrl)
                .buildUpon()
                .appendQueryParameter(KEY_PART, mPart)
                .appendQueryParameter("app_platform", "android")
                .appendQueryParameter(KEY_VERSION, VALUE_VERSION)
                .appendQueryParameter(KEY_APP_ID, mPackageName)
                .appendQueryParameter("clid", mClidManager.getActiveClid());

        // The country from startup data is sent under the lang key, and only when it is non-empty.
        final String geo = mStartupHelper.getCountry();
        if (!TextUtils.isEmpty(geo)) {
            builder.appendQueryParameter(KEY_LANG, geo);
        }

        // The uuid is optional too; a missing or empty one is left out instead of being sent
        // blank.
        final String uuid = mStartupHelper.getUuid();
        if (!TextUtils.isEmpty(uuid)) {
            builder.appendQueryParameter("uuid", uuid);
        }

        return builder.build();
    }

    @NonNull
    @Override
    public String getMethod() {
        return "GET";
    }

    @NonNull
    @Override
    public Parser<SuggestResponse> getResponseParser() {
        // A new parser per call, bound to the same part so each suggestion's text is computed
        // against the query that was sent.
        return new SuggestResponseParser(mJsonAdapterFactory, mPart);
    }
}
