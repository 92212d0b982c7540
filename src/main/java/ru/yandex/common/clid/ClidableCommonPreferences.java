/*
 * Stores one ClidItem per identity as five preferences whose keys are a fixed prefix followed by
 * the identity. Because it builds on CommonPreferences, each field is time-stamped and synced with
 * other packages like any other key. getBarClid reads the five values back, and the subclass
 * Editor writes or removes all five in one chain, which the caller still has to commit or apply.
 */
package ru.yandex.common.clid;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ClidableCommonPreferences extends CommonPreferences {

    public static final String KEY_BAR_CLID_APP = "key_bar_clid_app";
    public static final String KEY_BAR_CLID_TYPE = "key_bar_clid_type";
    public static final String KEY_BAR_CLID_VERSION = "key_bar_clid_version";
    public static final String KEY_BAR_CLID_TIME = "key_bar_clid_time";
    public static final String KEY_BAR_CLID = "key_bar_clid";

    public ClidableCommonPreferences(@NonNull Context context, @NonNull String filename) {
        super(context, filename);
    }

    /**
     * Returns the subclass Editor so callers reach putBarClid and removeBarClid; each call creates
     * a fresh editor with its own pending changes.
     */
    @Override
    @NonNull
    public Editor edit() {
        return new Editor();
    }

    /**
     * Returns null unless all five fields are stored and both version and time are above zero, so
     * a stored version of 0 or a missing time field yields null. A key stored with the wrong type
     * is dropped by the base getter and read as its default, which also gives null.
     */
    @Nullable
    public ClidItem getBarClid(@NonNull final String identity) {
        final String application = getString(KEY_BAR_CLID_APP + identity, null);
        final String type = getString(KEY_BAR_CLID_TYPE + identity, null);
        final int version = getInt(KEY_BAR_CLID_VERSION + identity, -1);
        final long time = getLong(KEY_BAR_CLID_TIME + identity, -1);
        final String clid = getString(KEY_BAR_CLID + identity, null);

        if (application != null && type != null && version > 0 && time > 0 && clid != null) {
            return new ClidItem(identity, type, application, version, time, clid);
        } else {
            return null;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public class Editor extends CommonPreferences.Editor {

        public Editor() {
            super();
        }

        /**
         * Each of the five puts is stamped with its own current time, and nothing is written until
         * commit or apply is called on the returned editor.
         */
        @NonNull
        public SharedPreferences.Editor putBarClid(@NonNull final ClidItem barClid) {
            final String identity = barClid.getIdentity();
            return putString(KEY_BAR_CLID_APP + identity, barClid.getApplication())
                    .putString(KEY_BAR_CLID_TYPE + identity, barClid.getType())
                    .putInt(KEY_BAR_CLID_VERSION + identity, barClid.getVersion())
                    .putLong(KEY_BAR_CLID_TIME + identity, barClid.getTime())
                    .putString(KEY_BAR_CLID + identity, barClid.getClid());
        }

        /**
         * Queues five removals, which commit sends to other packages as a list of removed keys.
         */
        @NonNull
        public SharedPreferences.Editor removeBarClid(@NonNull final String identity) {
            return remove(KEY_BAR_CLID_APP + identity)
                    .remove(KEY_BAR_CLID_TYPE + identity)
                    .remove(KEY_BAR_CLID_VERSION + identity)
                    .remove(KEY_BAR_CLID_TIME + identity)
                    .remove(KEY_BAR_CLID + identity);
        }
    }
}
