/*
 * Turns library events into a name plus an attribute map and passes them to a pluggable
 * StatEventReporter. The report methods build their attributes from MetricaEvents keys and send
 * them through reportEvent. reportEvent logs the event when logging is on, adds place=SearchLib
 * and forwards it. Until setStatEventReporter is called, the reporter does nothing, so events are
 * dropped. The instance also remembers the last bar application, so reportBarApplicationChanged
 * reports only changes. The nested typedef annotations restrict string and int arguments at
 * compile time.
 */
package ru.yandex.searchlib.stat;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.collection.ArrayMap;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.Map;

import ru.yandex.searchlib.StatEventReporter;
import ru.yandex.searchlib.notification.NotificationPreferencesWrapper;
import ru.yandex.searchlib.util.Log;

public class MetricaLogger {

    private static final String TAG = "SearchLib:MetricaLogger";

    private static final String PARAM_PLACE = "place";
    private static final String PLACE_SEARCHLIB = "SearchLib";

    /**
     * Immutable empty map; reportEvent copies it before adding the place attribute.
     */
    protected static final Map<String, Object> NO_ARGS = Collections.emptyMap();

    @NonNull
    private StatEventReporter mStatEventReporter = new StatEventReporter() {
        @Override
        public void reportEvent(@NonNull String name, @NonNull Map<String, Object> attributes) {
        }
    };

    public void setStatEventReporter(@NonNull StatEventReporter statEventReporter) {
        mStatEventReporter = statEventReporter;
    }

    public void reportInstall() {
        reportEvent(MetricaEvents.Install.NAME, NO_ARGS);
    }

    public void reportUpdate() {
        Map<String, Object> attrs = new ArrayMap<>(1);
        // The version attribute is a fixed string literal, the same one that reportDayUse and
        // reportWidgetDayUse send.
        attrs.put(MetricaEvents.Update.PARAM_VERSION, "427");
        reportEvent(MetricaEvents.Update.NAME, attrs);
    }

    public void reportEnableBar(boolean enable, @BarInstallSource int installSource) {
        Map<String, Object> attrs = new ArrayMap<>(2);
        attrs.put(MetricaEvents.Bar.PARAM_ENABLED, enable);

        // install_source is added only when enabling with a known source. enable=true with
        // INSTALL_SOURCE_MANUAL gives {enable=true, install_source=2}, while enable=false gives
        // {enable=false} whatever the source.
        if (enable && installSource != MetricaEvents.Bar.INSTALL_SOURCE_OTHER) {
            attrs.put(MetricaEvents.Bar.PARAM_INSTALL_SOURCE, installSource);
        }

        reportEvent(MetricaEvents.Bar.NAME, attrs);
    }

    public void reportBarClicked(@NonNull NotificationPreferencesWrapper notificationPreferences,
                                 @Nullable String trend, boolean openSerp) {
        Map<String, Object> attrs = makeInformerAttributes(notificationPreferences);
        // Only whether a trend was present is reported, not its text; null and empty both give
        // false.
        attrs.put(MetricaEvents.BarClicked.PARAM_TREND, !TextUtils.isEmpty(trend));
        attrs.put(MetricaEvents.BarClicked.PARAM_OPEN_SERP, openSerp);
        reportEvent(MetricaEvents.BarClicked.NAME, attrs);
    }

    public void reportBarElementClicked(@BarElement @NonNull String barElement) {
        // singletonMap is immutable, so reportEvent copies it into an ArrayMap before adding
        // place.
        reportEvent(MetricaEvents.BarElementCliked.NAME,
                Collections.singletonMap(MetricaEvents.BarElementCliked.PARAM_ELEMENT, barElement));
    }

    public void reportInformerChanged(@InformerType @NonNull String informerType, boolean value) {
        Map<String, Object> attrs = new ArrayMap<>(2);
        attrs.put(MetricaEvents.InformersChanged.CHANGED, informerType);
        attrs.put(MetricaEvents.InformersChanged.VALUE, value);
        reportEvent(MetricaEvents.InformersChanged.NAME, attrs);
    }

    public void reportSplashShown(boolean optin) {
        Map<String, Object> attrs = new ArrayMap<>(1);
        attrs.put(MetricaEvents.SplashShown.PARAM_OPT_IN, optin);
        reportEvent(MetricaEvents.SplashShown.NAME, attrs);
    }

    public void reportSplashAction(boolean optin, @SplashAction @NonNull String splashAction) {
        Map<String, Object> attrs = new ArrayMap<>(2);
        attrs.put(MetricaEvents.SplashAction.PARAM_OPT_IN, optin);
        attrs.put(MetricaEvents.SplashAction.PARAM_ACTION, splashAction);
        reportEvent(MetricaEvents.SplashAction.NAME, attrs);
    }

    /**
     * The last non-null application passed to reportBarApplicationChanged; it stays null until the
     * first such call.
     */
    @Nullable
    private String mPrevBarApplication = null;

    public void reportBarApplicationChanged(@Nullable String newApp, boolean hasBar) {
        if (newApp == null) {
            return;
        }
        // The first non-null app is only recorded; later calls report when the app differs from
        // the stored one. For example, calls with a, a, b, null report once, with app=b, and leave
        // b stored, since a null app returns before the update.
        if (mPrevBarApplication != null && !mPrevBarApplication.equals(newApp)) {
            Map<String, Object> attrs = new ArrayMap<>(2);
            attrs.put(MetricaEvents.BarApplicationChanged.PARAM_APP, newApp);
            attrs.put(MetricaEvents.BarApplicationChanged.PARAM_WILL_SHOW_BAR, hasBar);
            reportEvent(MetricaEvents.BarApplicationChanged.NAME, attrs);
        }
        mPrevBarApplication = newApp;
    }

    public void reportDayUse(@NonNull NotificationPreferencesWrapper notificationPreferences,
                             long currentTime, int appsCount, @Nullable String uuid, boolean willHaveTrend) {
        Map<String, Object> attrs = makeInformerAttributes(notificationPreferences);
        // StatHelper computes dayuse from the bar install time and currentTime; uuid may be null,
        // which ArrayMap stores as a value.
        int dayuse = StatHelper.calculateDayUse(notificationPreferences.getBarInstallTime(), currentTime);
        attrs.put(MetricaEvents.DayUse.PARAM_DAY_USE, dayuse);
        attrs.put(MetricaEvents.DayUse.PARAM_APPS_COUNT, appsCount);
        attrs.put(MetricaEvents.DayUse.PARAM_VERSION, "427");
        attrs.put(MetricaEvents.DayUse.PARAM_UUID, uuid);
        attrs.put(MetricaEvents.DayUse.PARAM_TREND, willHaveTrend);
        reportEvent(MetricaEvents.DayUse.NAME, attrs);
    }

    public void reportPromoShown(@NonNull String appPackage) {
        reportEvent(MetricaEvents.PromoShown.NAME,
                Collections.singletonMap(MetricaEvents.PromoShown.PARAM_APP_PACKAGE, appPackage));
    }

    public void reportPromoAction(@PromoAction @NonNull String action, @NonNull String appPackage) {
        Map<String, Object> attrs = new ArrayMap<>(2);
        attrs.put(MetricaEvents.PromoAction.PARAM_APP_PACKAGE, appPackage);
        attrs.put(MetricaEvents.PromoAction.PARAM_ACTION, action);
        reportEvent(MetricaEvents.PromoAction.NAME, attrs);
    }

    /**
     * Every event passes through this method. An ArrayMap argument is changed in place and keeps
     * the added place key afterwards.
     */
    public void reportEvent(@NonNull String eventName, @NonNull Map<String, Object> attributes) {
        // The check avoids building the debug string when logging is off.
        if (Log.isEnabled()) {
            Log.d(TAG, "Report event name: " + eventName + "; attributes: " + attributes);
        }

        Map<String, Object> eventParams;
        // Any map that is not an ArrayMap, including the immutable NO_ARGS and singletonMap
        // arguments, is copied into a new ArrayMap with room for one more entry, because put on
        // those maps would throw UnsupportedOperationException.
        if (attributes instanceof ArrayMap) {
            eventParams = attributes;
        } else {
            eventParams = new ArrayMap<>(attributes.size() + 1);
            eventParams.putAll(attributes);
        }
        // Added last, so a place key in the caller's attributes is overwritten.
        eventParams.put(PARAM_PLACE, PLACE_SEARCHLIB);

        mStatEventReporter.reportEvent(eventName, eventParams);
    }

    @NonNull
    private Map<String, Object> makeInformerAttributes(
            @NonNull NotificationPreferencesWrapper notificationPreferences) {
        // Uses the default capacity because callers add more entries after the three informer
        // flags.
        Map<String, Object> attrs = new ArrayMap<>();
        attrs.put(MetricaEvents.BarClicked.PARAM_WEATHER, notificationPreferences.isWeatherInformerEnabled());
        attrs.put(MetricaEvents.BarClicked.PARAM_TRAFFIC, notificationPreferences.isTrafficInformerEnabled());
        attrs.put(MetricaEvents.BarClicked.PARAM_RATES, notificationPreferences.isRatesInformerEnabled());
        return attrs;
    }

    /**
     * These typedef annotations have SOURCE retention: they only let lint check arguments, and
     * they do not exist at runtime.
     */
    @StringDef({MetricaEvents.BarElementCliked.ELEMENT_SETTINGS, MetricaEvents.BarElementCliked.ELEMENT_TRAFFIC_INFORMER,
            MetricaEvents.BarElementCliked.ELEMENT_WEATHER_INFORMER, MetricaEvents.BarElementCliked.ELEMENT_RATES_INFORMER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BarElement {
    }

    @IntDef({MetricaEvents.Bar.INSTALL_SOURCE_OTHER, MetricaEvents.Bar.INSTALL_SOURCE_SPLASH,
            MetricaEvents.Bar.INSTALL_SOURCE_FORCE, MetricaEvents.Bar.INSTALL_SOURCE_MANUAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BarInstallSource {
    }

    @StringDef({MetricaEvents.InformersChanged.PARAM_WEATHER, MetricaEvents.InformersChanged.PARAM_TRAFFIC,
            MetricaEvents.InformersChanged.PARAM_RATES})
    @Retention(RetentionPolicy.SOURCE)
    public @interface InformerType {
    }

    @StringDef({MetricaEvents.SplashAction.ACTION_OK, MetricaEvents.SplashAction.ACTION_NO,
            MetricaEvents.SplashAction.ACTION_SETTINGS, MetricaEvents.SplashAction.ACTION_YES,
            MetricaEvents.SplashAction.ACTION_BACK})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SplashAction {
    }

    @StringDef({MetricaEvents.PromoAction.ACTION_INSTALL, MetricaEvents.PromoAction.ACTION_NO,
            MetricaEvents.PromoAction.ACTION_BACK})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PromoAction {
    }
}
