/*
 * Stores the notification bar's settings and counters in one preferences file named by FILENAME.
 * All reads and writes go through a ClidableCommonPreferences instance that is created on first
 * use and shared by every accessor. Getters fall back to fixed defaults when a key is absent:
 * informer switches default to true, the bar and lock-screen switches to false, and the
 * ask-for-turn-off flag to the value from NotificationConfig. Several setters read the current
 * value first and write only when it differs or the key is missing, and the informer and bar
 * setters also report the change. getInformersStateString packs the bar switch and the weather and
 * traffic switches into one decimal number.
 */
package ru.yandex.searchlib.notification;

import android.content.Context;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ru.yandex.common.clid.ClidItem;
import ru.yandex.common.clid.ClidManager;
import ru.yandex.common.clid.ClidableCommonPreferences;
import ru.yandex.common.clid.CommonPreferences;
import ru.yandex.searchlib.NotificationConfig;
import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.stat.MetricaLogger;

public class NotificationPreferencesWrapper implements InformersConfiguration {
    /**
     * Names the file used by getInternalPreferences, by the lazily created instance and by
     * dropPreferencesFiles, so all three work on the same storage.
     */
    public static final String FILENAME = "preferences";

    private static final String KEY_NOTIFICATION_ENABLED = "notification-enabled";
    private static final String KEY_WEATHER_ENABLED = "weather-enabled";
    private static final String KEY_TRAFFIC_ENABLED = "traffic-enabled";
    private static final String KEY_RATES_ENABLED = "rates-enabled";
    private static final String KEY_LOCK_NOTIFICATION_ENABLED = "lock-notification-enabled";
    private static final String KEY_ASK_FOR_TURN_OFF = "ask_for_turn_off";
    private static final String KEY_NOTIFICATION_STATUS_CODE = "notification-status-code";
    private static final String KEY_NOTIFICATION_SPLASH_PACKAGE = "notification-status-package";
    public static final String KEY_PREFS_CHANGED = "prefs-changed";
    public static final String KEY_SPLASH_SCREEN_TIME = "splash-screen-time";
    public static final String KEY_NB_CLICKED = "nb-clicked";
    public static final String KEY_UPDATE_MESSAGE_CLOSE_TIME = "update_message_close_time";
    public static final String KEY_UPDATE_MESSAGE_CLOSE_COUNT = "update_message_close_count";
    public static final String KEY_MAIN_ACTIVITY_LAUNCH_COUNT = "main_activity_launch_count";
    private static final String KEY_PREFERENCES_HINT_ENABLED = "preferences-hint-enabled";
    private static final String KEY_BAR_INSTALL_TIME = "key_bar_install_time";
    private static final String KEY_SPLASH_SCREEN_COUNT = "splash-screen-count";
    /**
     * Marker for the bar install time key: it is stored when the bar is turned off, and
     * getBarInstallTime treats it as if no time were stored.
     */
    private static final long UNKNOWN_INSTALL_TIME = -1L;

    public static final int NOTIFICATION_STATUS_CODE_UNKNOWN = 0;
    public static final int NOTIFICATION_STATUS_CODE_OK = 1;
    public static final int NOTIFICATION_STATUS_CODE_YES = 2;
    public static final int NOTIFICATION_STATUS_CODE_NO = 3;
    public static final int NOTIFICATION_STATUS_CODE_BACK = 4;
    public static final int NOTIFICATION_STATUS_CODE_ON = 5;
    public static final int NOTIFICATION_STATUS_CODE_OFF = 6;

    /**
     * The EXP_ values are added together, not OR-ed: EXP_BAR_ON or EXP_BAR_OFF supplies the tens
     * digit and one informer value in 0..3 supplies the units, so the sum always lies in 0..13.
     */
    public static final int EXP_BAR_ON = 0;
    public static final int EXP_BAR_OFF = 10;
    public static final int EXP_NO_INFORMERS = 0;
    public static final int EXP_WEATHER_INFORMER = 1;
    public static final int EXP_JAMS_INFORMER = 2;
    public static final int EXP_BOTH_INFORMERS = 3;

    private static final String TAG = "SearchLib:NotificationPreferences";

    @NonNull
    private final Context mContext;

    @NonNull
    private final NotificationConfig mNotificationConfig;

    @NonNull
    private final MetricaLogger mMetricaLogger;

    /**
     * Volatile so that the double-checked creation in getCommonPreferences publishes a fully built
     * instance to other threads.
     */
    @Nullable
    private volatile ClidableCommonPreferences mCommonPreferences;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NOTIFICATION_STATUS_CODE_UNKNOWN, NOTIFICATION_STATUS_CODE_OK, NOTIFICATION_STATUS_CODE_YES, NOTIFICATION_STATUS_CODE_NO, NOTIFICATION_STATUS_CODE_BACK,
            NOTIFICATION_STATUS_CODE_ON, NOTIFICATION_STATUS_CODE_OFF})
    public @interface NotificationStatus {
    }

    public NotificationPreferencesWrapper(@NonNull final Context context,
                                          @NonNull final NotificationConfig notificationConfig,
                                          @NonNull final MetricaLogger metricaLogger) {
        mContext = context;
        mNotificationConfig = notificationConfig;
        mMetricaLogger = metricaLogger;
    }

    @NonNull
    public static CommonPreferences getInternalPreferences(@NonNull final Context context) {
        // Builds a new plain CommonPreferences over the same file on every call, separate from the
        // cached instance this wrapper uses.
        return new CommonPreferences(context, FILENAME);
    }

    @NonNull
    private ClidableCommonPreferences getCommonPreferences() {
        // Double-checked locking: the unsynchronized check keeps later calls lock-free, and the
        // second check inside the lock stops two threads that both saw null from creating two
        // instances.
        if (mCommonPreferences == null) {
            synchronized (this) {
                if (mCommonPreferences == null) {
                    mCommonPreferences = new ClidableCommonPreferences(mContext, FILENAME);
                }
            }
        }
        return mCommonPreferences;
    }

    public long getSplashTime() {
        return getCommonPreferences().getLong(KEY_SPLASH_SCREEN_TIME, Long.MAX_VALUE);
    }

    @NotificationStatus
    public int getNotificationStatusCode() {
        // Falls back to 0, which is NOTIFICATION_STATUS_CODE_UNKNOWN, when no code has been
        // stored.
        final int res = getCommonPreferences().getInt(KEY_NOTIFICATION_STATUS_CODE, 0);
        return res;
    }

    @Nullable
    public String getLastSplashApplication() {
        return getCommonPreferences().getString(KEY_NOTIFICATION_SPLASH_PACKAGE, null);
    }

    public void setSplashTime(final long timeInMillis) {
        getCommonPreferences().edit().putLong(KEY_SPLASH_SCREEN_TIME, timeInMillis).apply();
    }

    public void setLastSplashApplication(@NonNull final String packageName) {
        final String orig = getLastSplashApplication();
        // Writes when nothing is stored yet, when the stored name differs, or when the key is
        // absent. Passing the same name that is already stored causes no write.
        if (orig == null || !orig.equals(packageName) || !getCommonPreferences().contains(KEY_NOTIFICATION_SPLASH_PACKAGE)) {
            getCommonPreferences().edit().putString(KEY_NOTIFICATION_SPLASH_PACKAGE, packageName).apply();
        }
    }

    public void setNotificationStatusCode(@NotificationStatus final int notificationStatusCode) {
        final int orig = getNotificationStatusCode();
        // The contains check lets a first call with UNKNOWN (0) still store the key. The read
        // default is also 0, so the comparison alone would skip that write.
        if (orig != notificationStatusCode || !getCommonPreferences().contains(KEY_NOTIFICATION_STATUS_CODE)) {
            getCommonPreferences().edit().putInt(KEY_NOTIFICATION_STATUS_CODE, notificationStatusCode).apply();
        }
    }

    @Override
    public boolean isWeatherInformerEnabled() {
        return getCommonPreferences().getBoolean(KEY_WEATHER_ENABLED, true);
    }

    public void setWeatherInformerEnabled(final boolean enabled) {
        setInformerEnabled(KEY_WEATHER_ENABLED, "weather", enabled);
    }

    @Override
    public boolean isTrafficInformerEnabled() {
        return getCommonPreferences().getBoolean(KEY_TRAFFIC_ENABLED, true);
    }

    public void setTrafficInformerEnabled(final boolean enabled) {
        setInformerEnabled(KEY_TRAFFIC_ENABLED, "traffic", enabled);
    }

    @Override
    public boolean isRatesInformerEnabled() {
        return getCommonPreferences().getBoolean(KEY_RATES_ENABLED, true);
    }

    public void setRatesInformerEnabled(final boolean enabled) {
        setInformerEnabled(KEY_RATES_ENABLED, "rates", enabled);
    }

    /**
     * Shared by the three informer setters. The combined condition holds exactly when orig !=
     * enabled, so a write happens only when the stored value, or true when absent, differs.
     * Disabling a never-set informer therefore writes false, while enabling it writes nothing. A
     * write also sets the prefs-changed flag that isInformersStateChanged reads, in the same edit,
     * and reports the change to mMetricaLogger.
     */
    private void setInformerEnabled(@NonNull final String key,
                                    @NonNull final String informerType,
                                    final boolean enabled) {
        final boolean orig = getCommonPreferences().getBoolean(key, true);
        if ((orig != enabled || !getCommonPreferences().contains(key)) && orig != enabled) {
            getCommonPreferences().edit()
                    .putBoolean(KEY_PREFS_CHANGED, true)
                    .putBoolean(key, enabled)
                    .apply();
            mMetricaLogger.reportInformerChanged(informerType, enabled);
        }
    }

    public boolean isLockNotificationEnabled() {
        return getCommonPreferences().getBoolean(KEY_LOCK_NOTIFICATION_ENABLED, false);
    }

    /**
     * Tells a stored false apart from no stored value; isLockNotificationEnabled cannot, because
     * it returns false in both cases.
     */
    public boolean hasLockNotificationEnabled() {
        return getCommonPreferences().contains(KEY_LOCK_NOTIFICATION_ENABLED);
    }

    public void setLockNotificationEnabled(final boolean enable) {
        getCommonPreferences().edit().putBoolean(KEY_LOCK_NOTIFICATION_ENABLED, enable).apply();
    }

    public boolean isAskForTurnOff() {
        // When nothing is stored, the default comes from NotificationConfig rather than from a
        // constant.
        return getCommonPreferences().getBoolean(KEY_ASK_FOR_TURN_OFF, mNotificationConfig.getDefaultIsAskForTurnOff());
    }

    public void setAskForTurnOff(final boolean askForTurnOff) {
        getCommonPreferences().edit().putBoolean(KEY_ASK_FOR_TURN_OFF, askForTurnOff).apply();
    }

    public void update() {
        // NotificationService.process calls this before it reads the enabled flag, unless the
        // intent turns the refresh off.
        getCommonPreferences().update("NOTIFICATION_PREFERENCES");
    }

    /**
     * @return состояние включения БК
     */
    public boolean isNotificationEnabled() {
        return getCommonPreferences().getBoolean(KEY_NOTIFICATION_ENABLED, false);
    }

    /**
     * Устанавливает состояние включения БК
     *
     * @param enabled Включение или выключение
     */
    public void setNotificationEnabled(@NonNull final ClidManager manager, final boolean enabled, final int installSource) {
        final boolean orig = isNotificationEnabled();
        // Acts when the value changes or was never stored, so the first call always stores both
        // the flag and the bar clid.
        if (orig != enabled || !getCommonPreferences().contains(KEY_NOTIFICATION_ENABLED)) {
            try {
                final ClidItem clid = manager.getStoreClidItem("bar");
                // The clid and the enabled flag go into one edit, so they are applied together.
                getCommonPreferences().edit().putBarClid(clid).putBoolean(KEY_NOTIFICATION_ENABLED, enabled).apply();
                if (enabled) {
                    // Enabling stamps the current time. Disabling stores UNKNOWN_INSTALL_TIME,
                    // which getBarInstallTime replaces with the current time the next time it is
                    // read.
                    setBarInstallTime(System.currentTimeMillis());
                } else {
                    setBarInstallTime(UNKNOWN_INSTALL_TIME);
                }
                SearchLibInternalCommon.reportEnableBar(enabled, installSource);
            } catch (InterruptedException e) {
                SearchLibInternalCommon.logException(e);
                // Restores the interrupt status, which is cleared when InterruptedException is
                // thrown, so code further up the call chain can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    public long getInstallDialogCloseTime() {
        return getCommonPreferences().getLong(KEY_UPDATE_MESSAGE_CLOSE_TIME, 0L);
    }

    public void setInstallDialogCloseTime(final long time) {
        getCommonPreferences().edit().putLong(KEY_UPDATE_MESSAGE_CLOSE_TIME, time).apply();
    }

    /**
     * The counters here are plain read/write pairs with default 0. An increment must be done by
     * the caller as a read followed by a write.
     */
    public int getInstallDialogCloseCount() {
        return getCommonPreferences().getInt(KEY_UPDATE_MESSAGE_CLOSE_COUNT, 0);
    }

    public void setInstallDialogCloseCount(final int closeCount) {
        getCommonPreferences().edit().putInt(KEY_UPDATE_MESSAGE_CLOSE_COUNT, closeCount).apply();
    }

    public int getMainActivityLaunchCount() {
        return getCommonPreferences().getInt(KEY_MAIN_ACTIVITY_LAUNCH_COUNT, 0);
    }

    public void setMainActivityLaunchCount(final int count) {
        getCommonPreferences().edit().putInt(KEY_MAIN_ACTIVITY_LAUNCH_COUNT, count).apply();
    }

    public int getNbClickedCount() {
        return getCommonPreferences().getInt(KEY_NB_CLICKED, 0);
    }

    public void setNbClickedCount(final int count) {
        getCommonPreferences().edit().putInt(KEY_NB_CLICKED, count).apply();
    }

    public boolean getShowPreferenceHint() {
        return getCommonPreferences().getBoolean(KEY_PREFERENCES_HINT_ENABLED, true);
    }

    public void setShowPreferenceHint(final boolean show) {
        getCommonPreferences().edit().putBoolean(KEY_PREFERENCES_HINT_ENABLED, show).apply();
    }

    public void dropPreferencesFiles() {
        CommonPreferences.dropPreferencesFiles(mContext, FILENAME);
    }

    @Nullable
    public ClidItem getBarClid(@NonNull final String identity) {
        return getCommonPreferences().getBarClid(identity);
    }

    public void setBarClid(@NonNull final ClidItem barClid) {
        getCommonPreferences().edit().putBarClid(barClid).apply();
    }

    @NonNull
    public String getInformersStateString() {
        return Integer.toString(getNotificationBarState());
    }

    public long getBarInstallTime() {
        // If no time is stored, or the disable marker is, the current time is saved and returned.
        // Later calls then return that same moment until the bar is turned off again.
        long time = getCommonPreferences().getLong(KEY_BAR_INSTALL_TIME, UNKNOWN_INSTALL_TIME);
        if (time == UNKNOWN_INSTALL_TIME) {
            time = System.currentTimeMillis();
            setBarInstallTime(time);
        }
        return time;
    }

    public void setBarInstallTime(final long time) {
        getCommonPreferences().edit().putLong(KEY_BAR_INSTALL_TIME, time).apply();
    }

    /**
     * @return EXP_BAR_ON or EXP_BAR_OFF plus the informers state
     */
    private int getNotificationBarState() {
        // Example: bar on with only weather enabled gives 0 + 1 = 1; bar off with both informers
        // enabled gives 10 + 3 = 13, which getInformersStateString returns as "13".
        return isNotificationEnabled() ? EXP_BAR_ON + getInformersState() : EXP_BAR_OFF + getInformersState();
    }

    /**
     * Only weather and traffic select the value; the rates informer plays no part.
     */
    private int getInformersState() {
        final boolean weather = isWeatherInformerEnabled();
        final boolean jams = isTrafficInformerEnabled();

        // Weather alone gives 1, traffic alone 2, both 3 and neither 0.
        return weather && jams ? EXP_BOTH_INFORMERS :
                weather && !jams ? EXP_WEATHER_INFORMER :
                        !weather && jams ? EXP_JAMS_INFORMER :
                                EXP_NO_INFORMERS;
    }

    /**
     * Reads with default false, unlike the getters' default of true, so any informer that was
     * never set is written as true explicitly. The edit is applied only if at least one key was
     * put. The prefs-changed flag is not touched here.
     */
    public void enableAllInformers() {
        final ClidableCommonPreferences prefs = getCommonPreferences();
        final CommonPreferences.Editor editor = prefs.edit();
        boolean edited = false;
        if (!prefs.getBoolean(KEY_WEATHER_ENABLED, false)) {
            editor.putBoolean(KEY_WEATHER_ENABLED, true);
            edited  = true;
        }

        if (!prefs.getBoolean(KEY_TRAFFIC_ENABLED, false)) {
            editor.putBoolean(KEY_TRAFFIC_ENABLED, true);
            edited = true;
        }

        if (!prefs.getBoolean(KEY_RATES_ENABLED, false)) {
            editor.putBoolean(KEY_RATES_ENABLED, true);
            edited = true;
        }

        if (edited) {
            editor.apply();
        }
    }

    public boolean isInformersStateChanged() {
        // Becomes true once setInformerEnabled writes a change; nothing in this class sets it back
        // to false.
        return getCommonPreferences().getBoolean(KEY_PREFS_CHANGED, false);
    }

    public void removeBarClid(@NonNull final String identity) {
        getCommonPreferences().edit().removeBarClid(identity).apply();
    }
}
