/*
 * Performs two one-time conversions of older preferences for a PreferencesManager.
 * updatePreferenceManager copies the default SharedPreferences into the manager's
 * SharedPreferences, renaming keys from the old package prefix to the new one, and records
 * completion under "key_init". updateNotificationBarEnabled turns a legacy global
 * "notification-enabled" flag into a notification setting through the ClidManager and then deletes
 * the flag.
 */
package ru.yandex.searchlib.compat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;

import java.util.Map;

import ru.yandex.common.clid.ClidManager;
import ru.yandex.searchlib.PreferencesManager;
import ru.yandex.searchlib.notification.NotificationPreferencesWrapper;

public class PreferencesMigration {

    private static final String KEY_INIT = "key_init";

    private static final String OLD_PROVIDERS_PACKAGE_NAME = "ru.yandex.searchplugin";
    private static final String NEW_PROVIDERS_PACKAGE_NAME = "ru.yandex.searchlib";
    private static final String GLOBAL_NOTIFICATION_ENABLED = "notification-enabled";

    @NonNull
    private final Context mContext;
    @NonNull
    private final NotificationPreferencesWrapper mNotificationPreferences;
    @NonNull
    private final ClidManager mClidManager;

    public PreferencesMigration(@NonNull Context context,
                                @NonNull NotificationPreferencesWrapper notificationPreferences,
                                @NonNull ClidManager clidManager) {
        mContext = context;
        mNotificationPreferences = notificationPreferences;
        mClidManager = clidManager;
    }

    public void updatePreferenceManager(@NonNull PreferencesManager preferencesManager) {
        final SharedPreferences sharedPreferences = preferencesManager.getSharedPreferences();
        // The copy runs whenever "key_init" is absent or false, so it repeats until the marker is
        // stored as true.
        if (!sharedPreferences.contains(KEY_INIT)
                || !sharedPreferences.getBoolean(KEY_INIT, false)) {
            //noinspection ConstantConditions
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            final SharedPreferences oldPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            for (Map.Entry<String, ?> entry: oldPreferences.getAll().entrySet()) {
                // Every occurrence is replaced, so "ru.yandex.searchplugin.x" becomes
                // "ru.yandex.searchlib.x"; keys without the old name are copied unchanged.
                final String key = entry.getKey().replace(OLD_PROVIDERS_PACKAGE_NAME,
                        NEW_PROVIDERS_PACKAGE_NAME);
                final Object value = entry.getValue();
                // Values of other types, such as string sets, are not copied.
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                }
            }
            // The marker goes into the same editor as the copied values, so both are applied
            // together. The old default preferences are left in place.
            editor.putBoolean(KEY_INIT, true);
            editor.apply();
        }
    }

    public void updateNotificationBarEnabled(@NonNull PreferencesManager preferencesManager) {
        if (preferencesManager.contains(GLOBAL_NOTIFICATION_ENABLED)) {
            // Only a stored false disables notifications. A stored true leaves the setting alone
            // and just drops the flag.
            if (!preferencesManager.getGlobalBoolean(GLOBAL_NOTIFICATION_ENABLED, true)) {
                mNotificationPreferences.setNotificationEnabled(mClidManager, false, -1);
            }
            // Removing the flag means a later call finds nothing and does not convert it again.
            preferencesManager.removeGlobal(GLOBAL_NOTIFICATION_ENABLED);
        }
    }
}
