/*
 * Reads splash settings from the app's own manifest metadata. getMode() reads the metadata on
 * every call, while getSplashCount() resolves the count once and caches it, falling back to an
 * integer resource when the manifest has no value.
 */
package ru.yandex.searchlib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import ru.yandex.searchlib.util.Log;

public class DefaultSplashConfig implements SplashConfig {

    private static final String TAG = "DefaultSplashConfig";

    private static final String KEY_SPLASH_COUNT = "ru.yandex.nbar.splash.count";
    private static final String KEY_SPLASH_COUNT_IN_RESOURCES = "ru_yandex_nbar_splash_count";
    private static final String KEY_SPLASH_MODE = "ru.yandex.nbar.splash.buttons";

    private static final int INVALID_SPLASH_COUNT = -1;

    @SplashMode
    private static final int DEFAULT_MODE = 2;

    private final Context mContext;
    /**
     * -1 marks the count as not yet resolved. Because a failed lookup also stores -1, every
     * getSplashCount call retries the lookup until a value is found.
     */
    private volatile int mMaxSplashCount = INVALID_SPLASH_COUNT;

    public DefaultSplashConfig(@NonNull final Context context) {
        mContext = context;
    }

    @IntRange(from = 0)
    @Override
    @WorkerThread
    public int getSplashCount() {
        if (mMaxSplashCount == INVALID_SPLASH_COUNT) {
            initMaxSplashCountSync();
        }
        // Negative counts are reported as 0. For example, a manifest value of -5 is cached as -5
        // but returned as 0.
        return mMaxSplashCount < 0 ? 0 : mMaxSplashCount;
    }

    @Override
    @SplashMode
    public int getMode() {
        int result = DEFAULT_MODE;
        try {
            final ApplicationInfo packageInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            result = packageInfo.metaData != null
                    ? packageInfo.metaData.getInt(KEY_SPLASH_MODE, DEFAULT_MODE)
                    : DEFAULT_MODE;
            // Only modes 0, 1 and 2 are accepted; any other value, such as 7, falls back to 2.
            switch (result) {
                case 0:
                case 1:
                case 2:
                    break;
                default:
                    result = DEFAULT_MODE;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "unreachable", e);
        }
        return result;
    }

    @WorkerThread
    private synchronized void initMaxSplashCountSync() {
        // The check is repeated under the lock so that threads that passed the unlocked check do
        // not each repeat the lookup.
        if (mMaxSplashCount == INVALID_SPLASH_COUNT) {
            try {
                final ApplicationInfo packageInfo = mContext.getPackageManager()
                        .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                mMaxSplashCount = packageInfo.metaData != null
                        ? packageInfo.metaData.getInt(KEY_SPLASH_COUNT, INVALID_SPLASH_COUNT)
                        : INVALID_SPLASH_COUNT;
            } catch (PackageManager.NameNotFoundException e) {
                mMaxSplashCount = INVALID_SPLASH_COUNT;
                Log.e(TAG, "Splash count is not found in AndroidManifest", e);
            }
            try {
                if (mMaxSplashCount == INVALID_SPLASH_COUNT) {
                    // The resource fallback runs only when the manifest gave nothing. If the
                    // resource is absent, getIdentifier returns 0 and getInteger(0) throws
                    // NotFoundException, which leaves the count unresolved.
                    final int id = mContext.getResources().getIdentifier(
                            KEY_SPLASH_COUNT_IN_RESOURCES, "integer", mContext.getPackageName());
                    mMaxSplashCount = mContext.getResources().getInteger(id);
                }
            } catch (Resources.NotFoundException e) {
                mMaxSplashCount = INVALID_SPLASH_COUNT;
                Log.e(TAG, "Splash count is not found in Resources", e);
            }
        }
    }
}
