/*
 * Stores app-wide preferences under names prefixed with "__" in the "default_common_preferences"
 * CommonPreferences file, with a map in front of it. Each setter writes through with apply() and
 * puts the value in the map. Each getter returns the map's value when the name is present and
 * otherwise reads the file, so the map holds only values written through this instance. The
 * getters and setters are synchronized on the instance, which guards the map.
 */
package ru.yandex.searchlib;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import ru.yandex.common.clid.CommonPreferences;
import ru.yandex.searchlib.util.Log;

/**
 *
 * preferences manager for global app preferences
 *
 */
public abstract class BasePreferencesManager {
    private static final String GLOBAL_PREFERENCE_PREFIX = "__";
    private static final String DEFAULT_PREFERENCES = "default_common_preferences";
    /**
     * Sentinel meaning no value for longs: getGlobalLong maps a stored or default -999 to null, so
     * a real -999 cannot be kept.
     */
    private static final int INT_LIKE_NULL_VALUE = -999;

    @NonNull
    private final Context mContext;
    @NonNull
    private final CommonPreferences mSharedPreferences;
    @NonNull
    private final Map<String, Object> cache;

    public BasePreferencesManager(@NonNull final Context context) {
        mContext = context;
        mSharedPreferences = new CommonPreferences(mContext, DEFAULT_PREFERENCES);
        cache = new HashMap<>();
    }

    @NonNull
    private String formatGlobalPreferenceName(@NonNull final String preferenceName) {
        return GLOBAL_PREFERENCE_PREFIX + preferenceName;
    }

    /**
     * get global preference string
     *
     * @param name preference name
     */
    @Nullable
    protected synchronized String getGlobalString(@NonNull final String name) {
        final String formattedName = formatGlobalPreferenceName(name);
        // A name cached as null, after setGlobalString(name, null), returns null without reading
        // the file.
        return cache.containsKey(formattedName) ? (String) cache.get(formattedName) : mSharedPreferences.getString(formattedName, null);
    }

    /**
     * set global preference string
     *
     * @param name preference name
     * @param value preference value
     */
    protected synchronized void setGlobalString(@NonNull final String name, @Nullable final String value) {
        final String formattedName = formatGlobalPreferenceName(name);
        mSharedPreferences.edit()
                .putString(formattedName, value)
                .apply();
        cache.put(formattedName, value);
    }

    /**
     * get global preference
     *
     * @param name       preference name
     * @param defValue   default value
     */
    public synchronized boolean getGlobalBoolean(@NonNull final String name,
                                                 final boolean defValue) {
        final String formattedName = formatGlobalPreferenceName(name);
        return cache.containsKey(formattedName) ? (Boolean) cache.get(formattedName) : mSharedPreferences.getBoolean(formattedName, defValue);
    }

    /**
     * remove global preference
     *
     * @param name preference name
     */
    public synchronized void removeGlobal(@NonNull final String name) {
        final String formattedName = formatGlobalPreferenceName(name);
        Log.d("yaSearchWidget", "Setting '" + formattedName + "' to remove");
        mSharedPreferences.edit()
                .remove(formattedName)
                .apply();
        // Dropping the entry makes the next read go to the file instead of returning a stale
        // cached value.
        cache.remove(formattedName);
    }

    /**
     * set global preference
     *
     * @param name  preference name
     * @param value preference value
     */
    public synchronized void setGlobalBoolean(@NonNull final String name,
                                              final boolean value) {
        final String formattedName = formatGlobalPreferenceName(name);
        Log.d("yaSearchWidget", "Setting '" + formattedName + "' to value '" + value + "'");
        mSharedPreferences.edit()
                .putBoolean(formattedName, value)
                .apply();
        cache.put(formattedName, value);
    }

    /**
     * @param name     preference name
     */
    @Nullable
    protected synchronized Long getGlobalLong(@NonNull final String name) {
        final String formattedName = formatGlobalPreferenceName(name);
        final long resultValue;
        if (cache.containsKey(formattedName)) {
            //noinspection ConstantConditions
            resultValue = (long) cache.get(formattedName);
            Log.d("yaSearchWidget", "From cache: " + formattedName + " = " + resultValue);
        } else {
            // An absent name reads as -999, which becomes null below.
            resultValue = mSharedPreferences.getLong(formattedName, INT_LIKE_NULL_VALUE);
        }
        return resultValue == INT_LIKE_NULL_VALUE ? null : resultValue;
    }

    /**
     * set global preference
     *
     * @param name  preference name
     * @param value preference value
     */
    protected synchronized void setGlobalLong(@NonNull final String name,
                                              final long value) {
        final String formattedName = formatGlobalPreferenceName(name);
        Log.d("yaSearchWidget", "Setting '" + formattedName + "' to value '" + value + "'");
        mSharedPreferences.edit()
                .putLong(formattedName, value)
                .apply();
        Log.d("yaSearchWidget", "To cache: " + formattedName + " = " + value);
        cache.put(formattedName, value);
    }

    /**
     * Exposes the underlying file; writes made through it bypass the map, so cached values can
     * differ from the file afterwards.
     */
    @NonNull
    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    /**
     * Checks the file only, bypassing the map, and is not synchronized.
     */
    public boolean contains(@NonNull final String name) {
        String formattedName = formatGlobalPreferenceName(name);
        return mSharedPreferences.contains(formattedName);
    }

    public void update() {
        mSharedPreferences.update("PREFERENCES_MANAGER");
    }

    @NonNull
    public static CommonPreferences getInternalPreferences(@NonNull final Context context) {
        return new CommonPreferences(context, DEFAULT_PREFERENCES);
    }

}
