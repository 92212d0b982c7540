/*
 * Describes the GET request that fetches startup data. getUrl appends device and library details
 * to a base URL as query parameters, and getResponseParser supplies the XML parser that turns the
 * reply into a StartupResponse. Instances are made only through the nested Builder. The Builder
 * requires the base URL and LocationUtils, and leaves width and height at 0 when they are not set.
 */
package ru.yandex.searchlib.startup;

import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import ru.yandex.searchlib.util.Assert;

import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.lamesearch.LocationUtils;
import ru.yandex.searchlib.network.Parser;
import ru.yandex.searchlib.network.Request;

public class StartupRequest implements Request<StartupResponse> {

    @NonNull
    private final String mBaseUrl;
    @NonNull
    private final LocationUtils mLocationUtils;
    @Nullable
    private final String mUuid;
    private final int mScreenWidth;
    private final int mScreenHeight;

    private StartupRequest(@NonNull String baseUrl, @NonNull LocationUtils locationUtils,
                          @Nullable String uuid, int screenWidth, int screenHeight) {
        mBaseUrl = baseUrl;
        mLocationUtils = locationUtils;
        mUuid = uuid;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
    }

    @NonNull
    @Override
    public Uri getUrl() throws InterruptedException {
        // Parameters are appended after any query already in the base URL. For example, a 1080 by
        // 1920 screen adds screen_w=1080&screen_h=1920, alongside platform, version, clid,
        // manufacturer, OS release and model.
        final Uri.Builder builder = Uri.parse(mBaseUrl).buildUpon();
        builder
            .appendQueryParameter("app_platform", "android")
            .appendQueryParameter("app_version", SearchLibInternalCommon.getSearchlibVersionNumberString())
            .appendQueryParameter("clid", SearchLibInternalCommon.getClidManager().getStartupClid())
            .appendQueryParameter("screen_w", String.valueOf(mScreenWidth))
            .appendQueryParameter("screen_h", String.valueOf(mScreenHeight))
            .appendQueryParameter("manufacturer", Build.MANUFACTURER)
            .appendQueryParameter("os_version", Build.VERSION.RELEASE)
            .appendQueryParameter("model", Build.MODEL);

        // The uuid is sent only when it is non-empty, so a first request made before any uuid is
        // stored carries no uuid parameter.
        if (!TextUtils.isEmpty(mUuid)) {
            builder.appendQueryParameter("uuid", mUuid);
        }

        // LocationUtils adds its own parameters last, onto the same builder.
        mLocationUtils.fillLocationValues(builder);

        return builder.build();
    }

    @NonNull
    @Override
    public String getMethod() {
        return "GET";
    }

    @NonNull
    @Override
    public Parser<StartupResponse> getResponseParser() {
        // Returns a new parser on each call; the parser holds only constants, and parse creates
        // its own XmlPullParser.
        return new StartupResponseParser();
    }

    public static class Builder {
        @Nullable
        private String mBaseUrl;
        @Nullable
        private LocationUtils mLocationUtils;
        @Nullable
        private String mUuid;
        private int mScreenWidth;
        private int mScreenHeight;

        public Builder baseUrl(@NonNull String baseUrl) {
            mBaseUrl = baseUrl;
            return this;
        }

        public Builder locationUtils(@NonNull LocationUtils locationUtils) {
            mLocationUtils = locationUtils;
            return this;
        }

        public Builder uuid(@Nullable String uuid) {
            mUuid = uuid;
            return this;
        }

        public Builder screenHeight(int height) {
            mScreenHeight = height;
            return this;
        }

        public Builder screenWidth(int width) {
            mScreenWidth = width;
            return this;
        }

        @NonNull
        public StartupRequest build() {
            // Only the base URL and LocationUtils are checked; the uuid may stay null, and unset
            // screen sizes are sent as 0.
            Assert.assertNotNull(mBaseUrl);
            Assert.assertNotNull(mLocationUtils);
            return new StartupRequest(mBaseUrl, mLocationUtils, mUuid, mScreenWidth, mScreenHeight);
        }
    }
}
