/*
 * Supplies device and startup values to other code: the display size, read lazily from the window
 * manager, and a uuid and country kept in LocalPreferences. updateStartup fills those preferences.
 * It sends a StartupRequest on the given executor and stores what the StartupResponse returns.
 * getUuid and getCountry only read the stored values, and getUuid also starts an update when no
 * uuid is stored. The display size is cached in two fields that start at 0, so the first width or
 * height read queries the display and later reads reuse the cached value.
 */
package ru.yandex.searchlib.startup;

import android.content.Context;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.Executor;

import ru.yandex.searchlib.SearchLibInternal;
import ru.yandex.searchlib.common.BuildConfig;
import ru.yandex.searchlib.network.HttpRequestExecutor;
import ru.yandex.searchlib.network.NetworkExecutorProvider;
import ru.yandex.searchlib.network.Parser;
import ru.yandex.searchlib.preferences.LocalPreferences;
import ru.yandex.searchlib.preferences.LocalPreferencesHelper;
import ru.yandex.searchlib.util.Log;

public class StartupHelper {

    private static final String TAG = "SearchLib:StartupHelper";

    @NonNull
    private final Context mContext;

    @NonNull
    private final LocalPreferencesHelper mLocalPreferencesHelper;

    @NonNull
    private final Executor mExecutor;

    @NonNull
    private final NetworkExecutorProvider mNetworkExecutorProvider;

    /**
     * Both stay 0 until initDisplay runs, because 0 marks a value not yet read; a display that
     * reports 0 pixels is queried again on every call.
     */
    private int mWidth;
    private int mHeight;

    public StartupHelper(@NonNull Context context,
                         @NonNull LocalPreferencesHelper localPreferencesHelper,
                         @NonNull Executor executor,
                         @NonNull NetworkExecutorProvider networkExecutorProvider) {
        mContext = context;
        mLocalPreferencesHelper = localPreferencesHelper;
        mExecutor = executor;
        mNetworkExecutorProvider = networkExecutorProvider;
    }

    @SuppressWarnings("unused")
    @Nullable
    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public int getDisplayWidth() {
        // initDisplay sets width and height together, so the first call to either getter also
        // fills the other.
        if (mWidth == 0) {
            initDisplay();
        }
        return mWidth;
    }

    public int getDisplayHeight() {
        if (mHeight == 0) {
            initDisplay();
        }
        return mHeight;
    }

    @Nullable
    public String getUuid() {
        LocalPreferences preferences = mLocalPreferencesHelper.openPreferences();
        String result = preferences.getUuid();
        // When no uuid is stored, an asynchronous update starts, but the empty or null value is
        // still returned now; a later call sees the uuid once the update has saved it.
        if (TextUtils.isEmpty(result)) {
            updateStartup();
        }
        return result;
    }

    @Nullable
    public String getCountry() {
        LocalPreferences preferences = mLocalPreferencesHelper.openPreferences();
        return preferences.getCountryInit();
    }

    /**
     * Reads the default display's current metrics in pixels; both fields come from one
     * DisplayMetrics snapshot.
     */
    private void initDisplay() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        mWidth = outMetrics.widthPixels;
        mHeight = outMetrics.heightPixels;
    }

    /**
     * Returns at once; the request, the network call and the preference writes all run on
     * mExecutor. Failures are only logged, so the stored values stay as they were.
     */
    public void updateStartup() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final LocalPreferences localPreferences = mLocalPreferencesHelper.openPreferences();

                    // The stored uuid goes into the request; when it is null or empty,
                    // StartupRequest leaves it out of the URL.
                    StartupRequest request = new StartupRequest.Builder()
                        .baseUrl(BuildConfig.STARTUP_URL)
                        .locationUtils(SearchLibInternal.getLocationUtils())
                        .uuid(localPreferences.getUuid())
                        .screenWidth(getDisplayWidth())
                        .screenHeight(getDisplayHeight())
                        .build();

                    HttpRequestExecutor<StartupResponse> requestExecutor = mNetworkExecutorProvider.create().build();
                    StartupResponse response = requestExecutor.executeRequest(request);

                    // An already stored uuid is kept; the country is always refreshed
                    if (TextUtils.isEmpty(localPreferences.getUuid())) {
                        localPreferences.setUuid(response.getUuid());
                    }
                    localPreferences.setCountryInit(response.getCountry());

                } catch (InterruptedException | InterruptedIOException e) {
                    Log.e(TAG, "Interrupted", e);
                } catch (IOException e) {
                    Log.e(TAG, "Startup failed", e);
                } catch (HttpRequestExecutor.BadResponseCodeException e) {
                    Log.e(TAG, "Startup bad response", e);
                } catch (Parser.IncorrectResponseException e) {
                    Log.e(TAG, "Incorrect response", e);
                }
            }
        });
    }

}
