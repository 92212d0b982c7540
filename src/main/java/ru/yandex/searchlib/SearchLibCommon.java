/*
 * Holds the single library instance in a static field that init sets once and impl reads. The
 * static helpers delegate to that instance, so any helper that goes through impl throws
 * IllegalStateException before init. The latch is released when init runs, which lets other
 * threads block until the instance exists.
 */
package ru.yandex.searchlib;

import android.annotation.SuppressLint;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;

import java.util.concurrent.CountDownLatch;

import ru.yandex.searchlib.util.Log;

public class SearchLibCommon {
    public static final String EXTRA_IS_ASK_FOR_TURN_OFF = "EXTRA_IS_ASK_FOR_TURN_OFF";
    public static final String EXTRA_OVERRIDE_CLID = "EXTRA_OVERRIDE_CLID";

    private static final String TAG = "SearchLib";
    public static final String PARAM_VOICE_SEARCH = "voice";

    /**
     * With a count of one, the single countDown in init releases every waiting thread at once, and
     * any later await returns immediately.
     */
    @NonNull
    protected static final CountDownLatch sInitLatch = new CountDownLatch(1);

    @SuppressLint("StaticFieldLeak")
    @Nullable
    private static BaseSearchLibImpl sSearchLib;

    @NonNull
    protected static BaseSearchLibImpl impl() {
        final BaseSearchLibImpl searchLib = sSearchLib;
        if (searchLib == null) {
            throw new IllegalStateException("Not initialized, call SearchLib.init() " +
                    "in Application.onCreate");
        }
        return searchLib;
    }

    /**
     * Logs an error when the instance is already set. The public init paths check this first, so a
     * repeated init is logged and skipped rather than reaching the exception in init.
     */
    protected static boolean isInitialized() {
        if (sSearchLib != null) {
            Log.e(TAG, "Already initialized!");
            return true;
        }
        return false;
    }

    @VisibleForTesting
    @UiThread
    static void init(@NonNull final BaseSearchLibImpl searchLib) {
        if (sSearchLib != null) {
            throw new IllegalStateException("init called twice");
        }
        sSearchLib = searchLib;
        sInitLatch.countDown();
    }

    @UiThread
    static void setExceptionLogger(@NonNull final ExceptionLogger exceptionLogger) {
        // Does not go through impl(), so this method does not itself require init to have run.
        SearchLibInternalCommon.setExceptionLoggerInternal(exceptionLogger);
    }

    static void onInstallReferrer(@NonNull final Intent intent) {
        impl().onInstallReferrer(intent);
    }

    static void installBar() {
        impl().installBar();
    }
}
