/*
 * Guards against broken notification preferences. One method probes the stored values and drops
 * the files on a type mismatch. The other deletes a preferences file without letting a runtime
 * error escape. Both log through the library's Log under a fixed tag.
 */
package ru.yandex.searchlib.util;

import android.content.Context;
import androidx.annotation.NonNull;

import ru.yandex.searchlib.notification.NotificationPreferencesWrapper;

public class PrefsHacks {

    private static final String TAG = "SearchLib:PrefsHacks";

    private PrefsHacks() {
    }

    /**
     * Reads the bar preferences once; a file that holds a value of another type under one of
     * their keys is dropped, so the library starts from the defaults instead of failing later.
     */
    public static void setupCorruptedSharedPreferencesWorkaround(
            @NonNull NotificationPreferencesWrapper notificationPreferences) {
        try {
            // The three reads run in order. The first that throws ClassCastException skips the
            // rest and leads to dropping the files. Other exceptions reach the caller.
            notificationPreferences.isNotificationEnabled();
            notificationPreferences.getNotificationStatusCode();
            notificationPreferences.getSplashTime();
        } catch (ClassCastException e) {
            Log.e(TAG, "Corrupted preferences, dropping them", e);
            notificationPreferences.dropPreferencesFiles();
        }
    }

    /**
     * Deletes the shared preferences file of that name; a failure is logged, never thrown.
     */
    public static void safeDeletePrefsFile(@NonNull Context context, @NonNull String name) {
        try {
            // Any RuntimeException from the platform call is only logged; the caller cannot tell
            // whether the file is gone.
            context.deleteSharedPreferences(name);
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to delete preferences " + name, e);
        }
    }
}
