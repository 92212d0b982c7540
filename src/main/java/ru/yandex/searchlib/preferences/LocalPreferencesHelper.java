/*
 * Lazily runs LocalPreferencesMigration once on the shared LocalPreferences before handing it out,
 * using a volatile flag with double-checked locking.
 */
package ru.yandex.searchlib.preferences;

import android.content.Context;
import androidx.annotation.NonNull;

import ru.yandex.searchlib.compat.LocalPreferencesMigration;

public class LocalPreferencesHelper {
    @NonNull
    private final Context mContext;
    @NonNull
    private final LocalPreferences mLocalPreferences;
    private volatile boolean mMigrated = false;

    public LocalPreferencesHelper(@NonNull Context context) {
        mContext = context;
        mLocalPreferences = new LocalPreferences(context);
    }

    @NonNull
    public LocalPreferences openPreferences() {
        if (!mMigrated) {
            synchronized (this) {
                if (!mMigrated) {
                    // Set before migrate runs, so a reentrant call made during migration returns
                    // the preferences at once instead of migrating again.
                    mMigrated = true;
                    new LocalPreferencesMigration(mContext).migrate(mLocalPreferences);
                }
            }
        }
        return mLocalPreferences;
    }
}
