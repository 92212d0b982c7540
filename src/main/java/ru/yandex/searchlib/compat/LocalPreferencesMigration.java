/*
 * Upgrades stored settings into LocalPreferences step by step, based on the version number
 * LocalPreferences records. migrate starts at the step matching that version, falls through every
 * later step, and then stamps version 4. The steps copy install time from the "clid" preferences,
 * the uuid from the "settings" preferences, and bar informer data and the splash count from the
 * internal notification preferences. Currency rates saved as formatted text are parsed into a
 * float plus a format string made of a separator char and a count of decimal places.
 */
package ru.yandex.searchlib.compat;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.yandex.common.clid.CommonPreferences;
import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.notification.NotificationPreferencesWrapper;
import ru.yandex.searchlib.preferences.InformersDataPreferences;
import ru.yandex.searchlib.preferences.LocalPreferences;
import ru.yandex.searchlib.util.Log;

public class LocalPreferencesMigration {

    private static final String TAG = "SearchLib:LocalPreferencesMigration";

    private static final String PREFS_CLID = "clid";
    private static final String KEY_INSTALL_TIME = "time";
    private static final String PREFS_UUID = "settings";
    private static final String KEY_UUID = "uuid";

    private static final String KEY_SPLASH_SCREEN_COUNT = "splash-screen-count";

    /**
     * migrate stamps this value, so a new step needs a new case and a higher number.
     */
    private static final int CURRENT_VERSION = 4;

    @NonNull
    private final Context mContext;

    public LocalPreferencesMigration(@NonNull Context context) {
        mContext = context;
    }

    public void migrate(@NonNull LocalPreferences localPreferences) {
        // The cases have no break, so execution falls through. Stored version 2 runs
        // updateBarData, then resetLastInformersUpdateTime and updateSplashCount. Version 4 or
        // higher reaches default and runs nothing.
        switch (localPreferences.getPrefsVersion()) {
            case 0:
                updateClidPreferences(localPreferences);
            case 1:
                updateUuid(localPreferences);
            case 2:
                updateBarData(localPreferences);
            case 3:
                resetLastInformersUpdateTime(localPreferences);
                updateSplashCount(localPreferences);
            default:
        }
        // The version is written even when no step ran, so later calls with version 4 skip all
        // steps.
        localPreferences.setPrefsVersion(CURRENT_VERSION);
    }

    private void updateSplashCount(@NonNull LocalPreferences localPreferences) {
        // A missing old splash count becomes 1.
        localPreferences.setShowSplashScreenCount(
                NotificationPreferencesWrapper.getInternalPreferences(mContext).getInt(
                        KEY_SPLASH_SCREEN_COUNT, 1));
    }

    private void resetLastInformersUpdateTime(@NonNull LocalPreferences localPreferences) {
        final InformersDataPreferences informersDataPreferences = localPreferences.getInformersDataPreferences();
        informersDataPreferences.resetLastInformerUpdateTime();
    }

    private void updateBarData(@NonNull LocalPreferences localPreferences) {
        // In library mode the bar data is not moved at all.
        if (!SearchLibInternalCommon.isLibraryMode()) {
            //moving bar data
            final CommonPreferences preferences =
                    NotificationPreferencesWrapper.getInternalPreferences(mContext);
            try {
                final InformersDataPreferences informersDataPreferences = localPreferences
                        .getInformersDataPreferences();

                // Formatted rate values are written first; migrateRatesNumericValue below sets the
                // rate value for the same index again when a numeric key exists, so the numeric
                // value wins.
                migrateFormattedCurrencyValues(informersDataPreferences, preferences);

                informersDataPreferences.setBarDataInvalid(preferences.getBoolean("yandex_bar_data_invalid", false));
                informersDataPreferences.setBarIncorrectUpdateInterval(preferences.getLong("bar_current_update_interval", -1));
                informersDataPreferences.setBarScheduledUpdateTime(preferences.getLong("bar_scheduled_update_time", -1));
                informersDataPreferences.setYandexBarRateCurrency(preferences.getString(
                        getBarRatesDataKey("yandex_bar_rates_currency", 0), null), 0);
                informersDataPreferences.setYandexBarRateCurrency(preferences.getString(
                        getBarRatesDataKey("yandex_bar_rates_currency", 1), null), 1);
                informersDataPreferences.setYandexBarRateTrend(preferences.getString(
                        getBarRatesDataKey("yandex_bar_rates_trend", 0), null), 0);
                informersDataPreferences.setYandexBarRateTrend(preferences.getString(
                        getBarRatesDataKey("yandex_bar_rates_trend", 1), null), 1);
                migrateRatesNumericValue(informersDataPreferences, preferences, 0);
                migrateRatesNumericValue(informersDataPreferences, preferences, 1);
                informersDataPreferences.setYandexBarRateLocalCurrency(preferences.getString(
                        getBarRatesDataKey("yandex_bar_rates_local_currency", 0), null), 0);
                informersDataPreferences.setYandexBarRateLocalCurrency(preferences.getString(
                        getBarRatesDataKey("yandex_bar_rates_local_currency", 1), null), 1);
                informersDataPreferences.setYandexBarTrafficColor(preferences.getString("yandex_bar_traffic_color", null));
                informersDataPreferences.setYandexBarTrafficDescription(preferences.getString("yandex_bar_traffic_description", null));
                informersDataPreferences.setYandexBarTrafficValue(preferences.getInt("yandex_bar_traffic_value", -1));
                informersDataPreferences.setYandexBarWeatherDescription(preferences.getString("yandex_bar_weather_description", null));
                informersDataPreferences.setYandexBarWeatherIconContentUri(preferences.getString("yandex_bar_weather_icon_content_uri", null));
                informersDataPreferences.setYandexBarWeatherTemp(preferences.getInt("yandex_bar_weather_value", 0));
            } catch (ClassCastException e) {
                SearchLibInternalCommon.logException(e);
            }
        }
    }

    @NonNull
    private String getBarRatesDataKey(@NonNull final String key, final int index) {
        return InformersDataPreferences.getBarRatesDataKey(key, index);
    }

    private void migrateRatesNumericValue(@NonNull InformersDataPreferences informersDataPreferences,
                                          @NonNull SharedPreferences preferences, int index) {
        final String key = getBarRatesDataKey("yandex_bar_rates_numeric_value", index);
        // The format string can be null when only the numeric value was stored.
        if (preferences.contains(key)) {
            final float numValue = preferences.getFloat(key, 0f);
            final String formatString = preferences.getString(getBarRatesDataKey("yandex_bar_rates_value_format", index), null);
            informersDataPreferences.setYandexBarRateValue(numValue, formatString, index);
        }
    }

    public void migrateFormattedCurrencyValues(@NonNull InformersDataPreferences informersDataPreferences,
                                               @NonNull SharedPreferences preferences) {
        // Matches digits, an optional single non-digit separator, then optional digits; for
        // "12,345" group 1 is "," and group 2 is "345".
        final Pattern formatPattern = Pattern.compile("\\d+(\\D?)(\\d*)");
        migrateFormattedCurrencyValue(informersDataPreferences, formatPattern, preferences, 0);
        migrateFormattedCurrencyValue(informersDataPreferences, formatPattern, preferences, 1);
    }

    private void migrateFormattedCurrencyValue(@NonNull InformersDataPreferences informersDataPreferences,
                                               @NonNull Pattern formatPattern,
                                               @NonNull SharedPreferences preferences,
                                               final int index) {
        final String key = getBarRatesDataKey("yandex_bar_rates_formatted_value", index);
        if (preferences.contains(key)) {
            final String formattedValue = preferences.getString(key, null);
            // Null or empty text is skipped, leaving that index to the numeric migration.
            if (!TextUtils.isEmpty(formattedValue)) {
                // Format string holds the decimal separator char and the number of decimal places
                final String formatString = getCurrencyFormatString(formatPattern, formattedValue);
                // Without a format string a comma is assumed. For "65,43" the format is ",2", so
                // the text becomes "65.43" and parses to 65.43f.
                final char decimalSeparator = !TextUtils.isEmpty(formatString) ? formatString.charAt(0) : ',';
                final String numStr = formattedValue.replace(decimalSeparator, '.');
                try {
                    final float rateValue = Float.parseFloat(numStr);
                    informersDataPreferences.setYandexBarRateValue(rateValue, formatString, index);
                } catch (NumberFormatException e) {
                    // Text that still fails to parse is logged and that index gets no value from
                    // this path.
                    Log.e(TAG, "Can't parse " + formattedValue, e);
                }
            }
        }
    }

    @Nullable
    private String getCurrencyFormatString(@NonNull Pattern formatPattern, @NonNull String formattedValue) {
        String formatString = null;
        final Matcher matcher = formatPattern.matcher(formattedValue);
        // find fails only when the text holds no digit, and the result is then null; the pattern
        // always has two groups.
        if (matcher.find() && matcher.groupCount() == 2) {
            final String group = matcher.group(1);
            final String decimals = matcher.group(2);
            final int decimalPlaces;
            if (!TextUtils.isEmpty(decimals)) {
                // noinspection ConstantConditions
                decimalPlaces = Math.min(decimals.length(), 10);
            } else {
                decimalPlaces = 0;
            }
            // The result is the separator followed by the place count, such as ".5". Text with no
            // separator, such as "100", gets ".0".
            formatString = !TextUtils.isEmpty(group) ? group.charAt(0) + "" + decimalPlaces : ".0";
        }
        return formatString;
    }

    private void updateUuid(@NonNull LocalPreferences localPreferences) {
        final SharedPreferences cfg = mContext.getSharedPreferences(PREFS_UUID, Context.MODE_PRIVATE);
        // Only a non-empty stored uuid is copied; otherwise LocalPreferences keeps its own.
        if (cfg.contains(KEY_UUID)) {
            final String uuid = cfg.getString(KEY_UUID, null);
            if (!TextUtils.isEmpty(uuid)) {
                localPreferences.setUuid(uuid);
            }
        }
    }

    private void updateClidPreferences(@NonNull LocalPreferences localPreferences) {
        final SharedPreferences clidPreferences = mContext.getSharedPreferences(PREFS_CLID, Context.MODE_PRIVATE);
        // Install time is copied only when the old key exists, so a stored time is never replaced
        // by 0.
        if (clidPreferences.contains(KEY_INSTALL_TIME)) {
            localPreferences.setInstallTime(clidPreferences.getLong(KEY_INSTALL_TIME, 0L));
        }
    }
}
