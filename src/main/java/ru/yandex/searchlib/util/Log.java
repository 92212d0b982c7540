/*
 * Static wrapper over android.util.Log. Debug lines depend on isEnabled, which checks the loggable
 * level of the fixed SearchLib tag. Each call's own tag is the one the line is written under.
 */
package ru.yandex.searchlib.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The library's log: debug lines only when android's log is loggable for the library's tag,
 * errors always.
 */
public class Log {

    private static final String LOG_TAG = "SearchLib";

    private Log() {
    }

    public static boolean isEnabled() {
        return android.util.Log.isLoggable(LOG_TAG, android.util.Log.DEBUG);
    }

    public static void d(@NonNull String tag, @NonNull String message) {
        // The gate uses LOG_TAG, not tag, so one setting switches debug output for every tag
        // passed in.
        if (isEnabled()) {
            android.util.Log.d(tag, message);
        }
    }

    public static void e(@NonNull String tag, @NonNull String message) {
        // Errors bypass the isEnabled gate.
        android.util.Log.e(tag, message);
    }

    public static void e(@NonNull String tag, @NonNull String message, @Nullable Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
