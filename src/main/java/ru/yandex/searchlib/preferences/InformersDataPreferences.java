/*
 * Stores the last fetched informer data (currency rates, traffic and weather values) and bar
 * scheduling state as flat keys in a SharedPreferences instance supplied by its creator, so these
 * keys share a file with whatever else that instance holds. Rate entries are kept per slot: every
 * rate key passes through getBarRatesDataKey, so one base key holds separate values for index 0,
 * index 1 and so on. Each setter opens its own editor and calls apply(), so the new value can be
 * read at once from memory while the disk write happens asynchronously. Getters choose defaults
 * that let callers tell an unset value apart only where a sentinel is used, such as -1 for traffic
 * and scheduling or null for strings.
 */
package ru.yandex.searchlib.preferences;

import android.content.SharedPreferences;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class InformersDataPreferences {
    /**
     * Private key, written only by setLastInformerUpdateTime and read back through
     * getLastInformerUpdateTime, which maps non-positive values to null.
     */
    private static final String KEY_LAST_INFORMER_UPDATE_TIME = "yandex_bar_last_update";
    public static final String KEY_YANDEX_BAR_RATES_CURRENCY = "yandex_bar_rates_currency";
    public static final String KEY_YANDEX_BAR_RATES_LOCAL_CURRENCY = "yandex_bar_rates_local_currency";
    public static final String KEY_YANDEX_BAR_RATES_NUMERIC_VALUE = "yandex_bar_rates_numeric_value";
    public static final String KEY_YANDEX_BAR_RATES_TREND = "yandex_bar_rates_trend";
    @Deprecated
    public static final String KEY_FORMATTED_CURRENCY_VALUE = "yandex_bar_rates_formatted_value";
    public static final String KEY_YANDEX_BAR_RATES_VALUE_FORMAT = "yandex_bar_rates_value_format";
    public static final String KEY_YANDEX_BAR_TRAFFIC_VALUE = "yandex_bar_traffic_value";
    public static final String KEY_YANDEX_BAR_TRAFFIC_COLOR = "yandex_bar_traffic_color";
    public static final String KEY_YANDEX_BAR_TRAFFIC_DESCRIPTION = "yandex_bar_traffic_description";
    public static final String KEY_YANDEX_BAR_WEATHER_VALUE = "yandex_bar_weather_value";
    public static final String KEY_YANDEX_BAR_WEATHER_ICON_CONTENT_URI = "yandex_bar_weather_icon_content_uri";
    public static final String KEY_YANDEX_BAR_WEATHER_DESCRIPTION = "yandex_bar_weather_description";

    public static final String KEY_BAR_SCHEDULED_UPDATE_TIME = "bar_scheduled_update_time";
    public static final String KEY_BAR_DATA_INVALID = "yandex_bar_data_invalid";
    public static final String KEY_BAR_INCORRECT_UPDATE_INTERVAL = "bar_current_update_interval";
    /**
     * When built by LocalPreferences this is the same instance as its own mPreferences, so writes
     * here land in the same file as that class's keys.
     */
    @NonNull
    private final SharedPreferences mPreferences;

    /**
     * Package-private, so instances are created only inside this package, as LocalPreferences
     * does.
     */
    InformersDataPreferences(@NonNull SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public float getYandexBarRateNumericValue(int index) {
        // Returns 0f when the slot was never written, so an unset rate reads the same as a stored
        // zero.
        return mPreferences.getFloat(getBarRatesDataKey(KEY_YANDEX_BAR_RATES_NUMERIC_VALUE, index), 0f);
    }

    @Nullable
    public String getYandexBarRateValueFormat(int index) {
        return mPreferences.getString(getBarRatesDataKey(KEY_YANDEX_BAR_RATES_VALUE_FORMAT, index), null);
    }

    /**
     * Writes the value and the format through one editor, so both keys of the slot change in a
     * single apply; a null format removes the format key, because putString with null acts as a
     * removal.
     */
    public void setYandexBarRateValue(float value, @Nullable String format, int index) {
        mPreferences.edit()
                .putFloat(getBarRatesDataKey(KEY_YANDEX_BAR_RATES_NUMERIC_VALUE, index), value)
                .putString(getBarRatesDataKey(KEY_YANDEX_BAR_RATES_VALUE_FORMAT, index), format)
                .apply();
    }

    public void setYandexBarTrafficValue(int value) {
        mPreferences.edit().putInt(KEY_YANDEX_BAR_TRAFFIC_VALUE, value).apply();
    }

    public int getYandexBarTrafficValue() {
        // -1 marks a value that was never stored, so callers can tell a missing traffic level from
        // a real level of 0.
        return mPreferences.getInt(KEY_YANDEX_BAR_TRAFFIC_VALUE, -1);
    }

    public void setYandexBarTrafficColor(String color) {
        mPreferences.edit().putString(KEY_YANDEX_BAR_TRAFFIC_COLOR, color).apply();
    }

    @Nullable
    public String getYandexBarTrafficColor() {
        return mPreferences.getString(KEY_YANDEX_BAR_TRAFFIC_COLOR, null);
    }

    public void setYandexBarTrafficDescription(String description) {
        mPreferences.edit().putString(KEY_YANDEX_BAR_TRAFFIC_DESCRIPTION, description).apply();
    }

    @Nullable
    public String getYandexBarTrafficDescription() {
        return mPreferences.getString(KEY_YANDEX_BAR_TRAFFIC_DESCRIPTION, null);
    }

    public void setYandexBarWeatherDescription(String description) {
        mPreferences.edit().putString(KEY_YANDEX_BAR_WEATHER_DESCRIPTION, description).apply();
    }

    @Nullable
    public String getYandexBarWeatherDescription() {
        return mPreferences.getString(KEY_YANDEX_BAR_WEATHER_DESCRIPTION, null);
    }

    public void setYandexBarRateLocalCurrency(String currency, int index) {
        mPreferences.edit()
                .putString(getBarRatesDataKey(KEY_YANDEX_BAR_RATES_LOCAL_CURRENCY, index), currency)
                .apply();
    }

    @Nullable
    public String getYandexBarRateLocalCurrency(int index) {
        return mPreferences.getString(getBarRatesDataKey(KEY_YANDEX_BAR_RATES_LOCAL_CURRENCY, index), null);
    }

    public void setYandexBarRateCurrency(String currency, int index) {
        mPreferences.edit().putString(getBarRatesDataKey(KEY_YANDEX_BAR_RATES_CURRENCY, index), currency).apply();
    }

    @Nullable
    public String getYandexBarRateCurrency(int index) {
        return mPreferences.getString(getBarRatesDataKey(KEY_YANDEX_BAR_RATES_CURRENCY, index), null);
    }

    public void setYandexBarRateTrend(String trend, int index) {
        mPreferences.edit().putString(getBarRatesDataKey(KEY_YANDEX_BAR_RATES_TREND, index), trend).apply();
    }

    @Nullable
    public String getYandexBarRateTrend(int index) {
        return mPreferences.getString(getBarRatesDataKey(KEY_YANDEX_BAR_RATES_TREND, index), null);
    }

    /**
     * Clears only slots 0 and 1, removing all five per-slot rate keys from each, and a single
     * apply commits every removal together.
     */
    public void removeYandexBarRateInfo() {
        SharedPreferences.Editor editor = mPreferences.edit();
        for (int i = 0; i <= 1; i++) {
            editor.remove(getBarRatesDataKey(KEY_YANDEX_BAR_RATES_NUMERIC_VALUE, i))
                    .remove(getBarRatesDataKey(KEY_YANDEX_BAR_RATES_VALUE_FORMAT, i))
                    .remove(getBarRatesDataKey(KEY_YANDEX_BAR_RATES_CURRENCY, i))
                    .remove(getBarRatesDataKey(KEY_YANDEX_BAR_RATES_TREND, i))
                    .remove(getBarRatesDataKey(KEY_YANDEX_BAR_RATES_LOCAL_CURRENCY, i));
        }
        editor.apply();
    }

    public void setYandexBarWeatherTemp(int value) {
        mPreferences.edit().putInt(KEY_YANDEX_BAR_WEATHER_VALUE, value).apply();
    }

    public int getYandexBarWeatherTemp() {
        // Default 0 means an unset temperature reads the same as a stored 0.
        return mPreferences.getInt(KEY_YANDEX_BAR_WEATHER_VALUE, 0);
    }

    public void setYandexBarWeatherIconContentUri(@Nullable String contentUri) {
        mPreferences.edit().putString(KEY_YANDEX_BAR_WEATHER_ICON_CONTENT_URI, contentUri).apply();
    }

    @Nullable
    public String getYandexBarWeatherIconContentUri() {
        return mPreferences.getString(KEY_YANDEX_BAR_WEATHER_ICON_CONTENT_URI, null);
    }

    public long getBarScheduledUpdateTime() {
        // -1 means no schedule was ever stored; resetBarData writes 0 instead, so a reset reads
        // differently from never-set.
        return mPreferences.getLong(KEY_BAR_SCHEDULED_UPDATE_TIME, -1L);
    }

    public void setBarScheduledUpdateTime(long updateTime) {
        mPreferences.edit().putLong(KEY_BAR_SCHEDULED_UPDATE_TIME, updateTime).apply();
    }

    public long getBarIncorrectUpdateInterval() {
        // -1 when no interval has been stored.
        return mPreferences.getLong(KEY_BAR_INCORRECT_UPDATE_INTERVAL, -1L);
    }

    public void setBarIncorrectUpdateInterval(long updateInterval) {
        mPreferences.edit().putLong(KEY_BAR_INCORRECT_UPDATE_INTERVAL, updateInterval).apply();
    }

    @NonNull
    public static String getBarRatesDataKey(@NonNull String key, int ratesIndex) {
        return key + " - " + ratesIndex;
    }

    public void setBarDataInvalid(boolean invalid) {
        SharedPreferences.Editor edit = mPreferences.edit();
        // Clearing removes the key instead of storing false; because isBarDataInvalid defaults to
        // false, both give the same read.
        if (invalid) {
            edit.putBoolean(KEY_BAR_DATA_INVALID, true);
        } else {
            edit.remove(KEY_BAR_DATA_INVALID);
        }
        edit.apply();
    }

    public boolean isBarDataInvalid() {
        return mPreferences.getBoolean(KEY_BAR_DATA_INVALID, false);
    }

    /**
     * Zeroes the scheduled update time and removes both descriptions (the null puts act as
     * removals) in one apply; traffic and weather values, the color, the icon URI and all rate
     * slots stay as they are.
     */
    public void resetBarData() {
        mPreferences.edit()
                .putLong(KEY_BAR_SCHEDULED_UPDATE_TIME, 0L)
                .putString(KEY_YANDEX_BAR_WEATHER_DESCRIPTION, null)
                .putString(KEY_YANDEX_BAR_TRAFFIC_DESCRIPTION, null)
                .apply();
    }

    public void setLastInformerUpdateTime(long updateTime) {
        mPreferences.edit()
                .putLong(KEY_LAST_INFORMER_UPDATE_TIME, updateTime)
                .apply();
    }

    public void resetLastInformerUpdateTime() {
        // Writes 0, which getLastInformerUpdateTime reports as null.
        setLastInformerUpdateTime(0L);
    }

    @Nullable
    public Long getLastInformerUpdateTime() {
        long time = mPreferences.getLong(KEY_LAST_INFORMER_UPDATE_TIME, 0L);
        // Any stored value of 0 or below, including the default for a missing key, comes back as
        // null, e.g. 0 gives null and 1500 gives 1500.
        return time > 0 ? time : null;
    }
}
