/*
 * Keeps the library's local state in the private SharedPreferences file named by LOCAL_PREFS_NAME,
 * and passes that same instance to an InformersDataPreferences, so informer keys and these keys
 * sit side by side in one file. It tracks the startup version against the fixed string "427",
 * daily report deadlines, install time and type, identifiers, cached clids per clid and key pair,
 * the widget enable time and a few UI flags. Every cached clid key shares the metrica_clid_
 * prefix, which lets invalidateMetricaClidsCache find and drop them all without knowing their
 * pairs. Instances are created only within this package; LocalPreferencesHelper builds one and
 * returns it after running migration.
 */
package ru.yandex.searchlib.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import ru.yandex.common.clid.ClidUtils;
import ru.yandex.common.clid.InstallTimeCache;

public class LocalPreferences {
    /**
     * Splash-screen count returned by getShowSplashScreenCount while no count has been stored.
     */
    public static final int INITIAL_SPLASH_COUNT = 1;

    @VisibleForTesting
    static final String LOCAL_PREFS_NAME = "searchlib_settings";
    private static final String KEY_STARTUP_VERSION = "startup_version";
    private static final String KEY_NEXT_DAILY_REPORT_TIME = "key_next_daily_report_time";
    private static final String KEY_NEXT_WIDGET_DAILY_REPORT_TIME = "key_next_widget_daily_report_time";
    private static final String KEY_PREFS_VERSION = "key_prefs_version";
    private static final String KEY_INSTALL_TIME = "key_install_time";
    private static final String KEY_INSTALL_TYPE = "key_install_type";
    private static final String KEY_UUID = "key_uuid";
    private static final String KEY_COUNTRY_INIT = "key_country_init";
    private static final String KEY_HAS_INCOMPATIBLE_APPS = "has_incompatible_apps";
    private static final String KEY_CLID_PREFS_METRICA_CLID = "metrica_clid_";
    /**
     * Sentinel for an unknown widget enable time, used both as the getter's default and by
     * resetWidgetEnableTime.
     */
    private static final long UNKNOWN_ENABLE_TIME = -1L;
    private static final String KEY_WIDGET_ENABLE_TIME = "key_widget_enable_time";
    private static final String KEY_TRACKING_ID = "key_tracking_id";
    private static final String KEY_FIRST_TIME_NOTIFICATION_PREFERENCES_SYNC = "key_first_time_notification_preferences_sync";
    private static final String KEY_SHOW_SPLASH_SCREEN_COUNT = "key_show_splash_screen_count";
    private static final String KEY_SIMPLE_WIDGET_ENABLED = "key_simple_widget_enabled";
    public static final String INSTALL_TYPE_OPT_OUT = "optout";

    @NonNull
    private final SharedPreferences mPreferences;
    @NonNull
    private final Context mContext;
    @NonNull
    private final InformersDataPreferences mInformersDataPreferences;

    LocalPreferences(@NonNull Context context) {
        mPreferences = context.getSharedPreferences(LOCAL_PREFS_NAME, Context.MODE_PRIVATE);
        mContext = context;
        mInformersDataPreferences = new InformersDataPreferences(mPreferences);
    }

    public boolean isFirstStart() {
        // Stays true until updateVersion first stores KEY_STARTUP_VERSION; no other method here
        // writes that key.
        return !mPreferences.contains(KEY_STARTUP_VERSION);
    }

    public void updateVersion() {
        // isVersionUpdated is also true when the key is missing, so the first call on a fresh
        // install writes "427"; later calls with it already stored skip the write.
        if (isVersionUpdated()) {
            mPreferences.edit()
                    .putString(KEY_STARTUP_VERSION, "427")
                    .apply();
        }
    }

    public long nextDailyReportTime() {
        return mPreferences.getLong(KEY_NEXT_DAILY_REPORT_TIME, 0);
    }

    /**
     * Sets the next deadline one day after the given time, e.g. a currentTime of 1,000 gives
     * 86,401,000 ms; an unset deadline reads as 0.
     */
    public void updateNextDailyReportTime(long currentTime) {
        mPreferences.edit()
                .putLong(KEY_NEXT_DAILY_REPORT_TIME, currentTime + TimeUnit.DAYS.toMillis(1))
                .apply();
    }

    public long nextWidgetDailyReportTime() {
        return mPreferences.getLong(KEY_NEXT_WIDGET_DAILY_REPORT_TIME, 0);
    }

    public void updateNextWidgetDailyReportTime(long currentTime) {
        mPreferences.edit()
                .putLong(KEY_NEXT_WIDGET_DAILY_REPORT_TIME, currentTime + TimeUnit.DAYS.toMillis(1))
                .apply();
    }

    public boolean isVersionUpdated() {
        // A missing key yields null, which never equals "427", so an absent version counts as
        // updated.
        return !"427".equals(mPreferences.getString(KEY_STARTUP_VERSION, null));
    }

    @NonNull
    public String getLibVersion() {
        // Falls back to "427" when nothing is stored, so the result is never null, even before
        // updateVersion has run.
        return mPreferences.getString(KEY_STARTUP_VERSION, "427");
    }

    public void updateInstallTime(@NonNull InstallTimeCache installTimeCache) {
        // Install time is recorded once; later calls keep any existing value, including one
        // written through setInstallTime.
        if (!mPreferences.contains(KEY_INSTALL_TIME)) {
            long installationTime = ClidUtils.getInstallationTime(mContext.getPackageManager(),
                    mContext.getPackageName(), installTimeCache);
            // Long.MAX_VALUE is also what getInstallTime returns for an unknown time, so such a
            // result is replaced with the current clock time rather than stored.
            if (installationTime == Long.MAX_VALUE) {
                installationTime = System.currentTimeMillis();
            }
            mPreferences.edit()
                    .putLong(KEY_INSTALL_TIME, installationTime)
                    .apply();
        }
    }

    public int getPrefsVersion() {
        return mPreferences.getInt(KEY_PREFS_VERSION, 0);
    }

    public void setPrefsVersion(int currentVersion) {
        mPreferences.edit()
                .putInt(KEY_PREFS_VERSION, currentVersion)
                .apply();
    }

    public void setInstallTime(long installTime) {
        mPreferences.edit().putLong(KEY_INSTALL_TIME, installTime).apply();
    }

    public long getInstallTime() {
        // Long.MAX_VALUE when no install time has been recorded.
        return mPreferences.getLong(KEY_INSTALL_TIME, Long.MAX_VALUE);
    }

    @Nullable
    public String getUuid() {
        return mPreferences.getString(KEY_UUID, null);
    }

    public void setUuid(@NonNull String uuid) {
        mPreferences.edit().putString(KEY_UUID, uuid).apply();
    }

    @Nullable
    public String getCountryInit() {
        return mPreferences.getString(KEY_COUNTRY_INIT, null);
    }

    public void setCountryInit(@NonNull String countryInit) {
        mPreferences.edit().putString(KEY_COUNTRY_INIT, countryInit).apply();
    }

    @Nullable
    public String getMetricaCachedClid(@NonNull String overrideClid, @NonNull String metricaApiKey) {
        String key = getMetricaCacheKeyString(overrideClid, metricaApiKey);
        String metricaClid = mPreferences.getString(key, null);
        // Turns a stored empty string into null, so callers get either null or a non-empty clid.
        if (TextUtils.isEmpty(metricaClid)) {
            metricaClid = null;
        }
        return metricaClid;
    }

    public void cacheMetricaClid(@NonNull String overrideClid, @NonNull String metricaApiKey, @NonNull String metricaClid) {
        mPreferences.edit().putString(getMetricaCacheKeyString(overrideClid, metricaApiKey), metricaClid).apply();
    }

    public void invalidateMetricaClidsCache() {
        SharedPreferences.Editor editor = mPreferences.edit();
        // Keys are read from getAll, but removals go through the editor and not the returned set,
        // and one apply at the end commits them together.
        Set<String> keys = mPreferences.getAll().keySet();
        for (String key : keys) {
            if (key.startsWith(KEY_CLID_PREFS_METRICA_CLID)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public void setHasIncompatibleApps(boolean hasIncompatibleApps) {
        mPreferences.edit().putBoolean(KEY_HAS_INCOMPATIBLE_APPS, hasIncompatibleApps).apply();
    }

    public boolean hasIncompatibleApps() {
        return mPreferences.getBoolean(KEY_HAS_INCOMPATIBLE_APPS, false);
    }

    private String getMetricaCacheKeyString(@NonNull String overrideClid, @NonNull String metricaApiKey) {
        // E.g. overrideClid "A" and metricaApiKey "k" give "metrica_clid_A_k"; the shared prefix
        // is what invalidateMetricaClidsCache matches.
        return KEY_CLID_PREFS_METRICA_CLID + overrideClid + "_" + metricaApiKey;
    }

    @NonNull
    public InformersDataPreferences getInformersDataPreferences() {
        return mInformersDataPreferences;
    }

    public long getWidgetEnableTime() {
        return mPreferences.getLong(KEY_WIDGET_ENABLE_TIME, UNKNOWN_ENABLE_TIME);
    }

    public void setWidgetEnableTime(long enableTime) {
        mPreferences.edit().putLong(KEY_WIDGET_ENABLE_TIME, enableTime).apply();
    }

    public void resetWidgetEnableTime() {
        // Stores the sentinel explicitly rather than removing the key; reads give -1 either way.
        setWidgetEnableTime(UNKNOWN_ENABLE_TIME);
    }

    public void setTrackingId(@NonNull String trackingId) {
        mPreferences.edit().putString(KEY_TRACKING_ID, trackingId).apply();
    }

    @Nullable
    public String getTrackingId() {
        return mPreferences.getString(KEY_TRACKING_ID, null);
    }

    public void setInstallType(@Nullable String installType) {
        // A null install type removes the key.
        mPreferences.edit().putString(KEY_INSTALL_TYPE, installType).apply();
    }

    @Nullable
    public String getInstallType() {
        return mPreferences.getString(KEY_INSTALL_TYPE, null);
    }

    public boolean isOptOutInstallType() {
        // Calling equals on the constant returns false, without throwing, when no install type is
        // stored.
        return INSTALL_TYPE_OPT_OUT.equals(getInstallType());
    }

    public boolean needFirstTimeNotificationPreferencesSync() {
        // Defaults to true, so the sync counts as needed until false is stored through
        // setFirstTimeNotificationPreferencesSync.
        return mPreferences.getBoolean(KEY_FIRST_TIME_NOTIFICATION_PREFERENCES_SYNC, true);
    }

    public void setFirstTimeNotificationPreferencesSync(boolean need) {
        mPreferences.edit().putBoolean(KEY_FIRST_TIME_NOTIFICATION_PREFERENCES_SYNC, need).apply();
    }

    public int getShowSplashScreenCount() {
        return mPreferences.getInt(KEY_SHOW_SPLASH_SCREEN_COUNT, INITIAL_SPLASH_COUNT);
    }

    public void setShowSplashScreenCount(int count) {
        mPreferences.edit().putInt(KEY_SHOW_SPLASH_SCREEN_COUNT, count).apply();
    }

    public boolean isSimpleWidgetEnabled() {
        return mPreferences.getBoolean(KEY_SIMPLE_WIDGET_ENABLED, false);
    }

    public void setSimpleWidgetEnabled(boolean enabled) {
        mPreferences.edit().putBoolean(KEY_SIMPLE_WIDGET_ENABLED, enabled).apply();
    }
}
