/*
 * Stores two kinds of global preferences through the base class helpers: a per-provider enabled
 * flag keyed by class name, and the time the cache was last filled.
 */
package ru.yandex.searchlib;

import android.content.Context;
import androidx.annotation.NonNull;

import java.util.Date;

public class PreferencesManager extends BasePreferencesManager {

    private static final String GLOBAL_LAST_FILL_CACHE_DATE = "last-fill-cache-date";
    private static final String GLOBAL_PROVIDER_ENABLED_NAME = "provider-%s-enabled";

    public PreferencesManager(@NonNull Context context) {
        super(context);
    }

    /**
     * The key is built by putting the class name into the format, so "Foo" gives
     * "provider-Foo-enabled". A provider with no stored value counts as enabled.
     */
    public boolean getIsProviderEnabled(String className) {
        return getGlobalBoolean(String.format(GLOBAL_PROVIDER_ENABLED_NAME, className),
                true);
    }

    public void setIsProviderEnabled(String className, boolean value) {
        setGlobalBoolean(String.format(GLOBAL_PROVIDER_ENABLED_NAME, className),
                value);
    }

    public Date getLastFillCacheTime() {
        Long date = getGlobalLong(GLOBAL_LAST_FILL_CACHE_DATE);
        // A missing stored value means the cache was never filled, and the method returns null
        // instead of a Date.
        return date == null ? null : new Date(date);
    }

    public void setLastFillCacheTime() {
        setGlobalLong(GLOBAL_LAST_FILL_CACHE_DATE, System.currentTimeMillis());
    }
}
