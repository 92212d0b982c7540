/*
 * Adds search, suggest, fact and widget events to MetricaLogger, using the same reportEvent path
 * so each event gets the place attribute. Two lookup switches turn integer suggest types into
 * strings: one gives the suggest-click type, the other the search source. For an unlisted type,
 * both switches log an IllegalArgumentException through SearchLibInternalCommon and return a
 * fallback instead of throwing, so reporting continues.
 */
package ru.yandex.searchlib.stat;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.collection.ArrayMap;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.preferences.LocalPreferences;

public class StandaloneMetricaLogger extends MetricaLogger {

    public void reportSuggestShown() {
        reportEvent(MetricaEvents.SuggestShown.NAME, NO_ARGS);
    }

    public void reportSuggestClicked(@SuggestType int type, boolean fromHistory) {
        Map<String, Object> attrs = new ArrayMap<>(2);
        // An unknown type is logged and then reported as suggest.
        attrs.put(MetricaEvents.SuggestClicked.PARAM_TYPE, getStringSuggestType(type));
        attrs.put(MetricaEvents.SuggestClicked.PARAM_FROM_HISTORY, fromHistory);
        reportEvent(MetricaEvents.SuggestClicked.NAME, attrs);
    }

    public void reportFactClicked(boolean open) {
        Map<String, Object> attrs = new ArrayMap<>(1);
        attrs.put(MetricaEvents.FactClicked.PARAM_IS_NAVIGATION, open);
        reportEvent(MetricaEvents.FactClicked.NAME, attrs);
    }

    public void reportSearchClicked(@SearchSource @NonNull String source, @Nullable String uuid) {
        Map<String, Object> attrs = new ArrayMap<>(2);
        attrs.put(MetricaEvents.SearchClicked.PARAM_SOURCE, source);
        // uuid may be null; it is then sent as a null value under searchlib_uuid.
        attrs.put(MetricaEvents.SearchClicked.PARAM_UUID, uuid);
        reportEvent(MetricaEvents.SearchClicked.NAME, attrs);
    }

    public void reportWidgetClicked(boolean voice) {
        Map<String, Object> attrs = new ArrayMap<>(1);
        attrs.put(MetricaEvents.WidgetClicked.PARAM_VOICE, voice);
        reportEvent(MetricaEvents.WidgetClicked.NAME, attrs);
    }

    public void reportEnableWidget(boolean enable, @Nullable String widgetSize) {
        Map<String, Object> attrs = new ArrayMap<>(2);
        attrs.put(MetricaEvents.Widget.PARAM_ENABLED, enable);
        // The size is omitted when null, so only enable and place are sent, for example
        // {enable=false, place=SearchLib}.
        if (widgetSize != null) {
            attrs.put(MetricaEvents.Widget.PARAM_SIZE, widgetSize);
        }
        reportEvent(MetricaEvents.Widget.NAME, attrs);
    }

    public void reportWidgetDayUse(@NonNull LocalPreferences localPreferences, long currentTime,
                                   int widgetsCount, @Nullable String uuid) {
        Map<String, Object> attrs = new ArrayMap<>(4);
        // dayuse counts from the widget enable time, not from the bar install time that
        // reportDayUse uses.
        int dayuse = StatHelper.calculateDayUse(localPreferences.getWidgetEnableTime(), currentTime);
        attrs.put(MetricaEvents.WidgetDayUse.PARAM_DAY_USE, dayuse);
        attrs.put(MetricaEvents.WidgetDayUse.PARAM_WIDGETS_COUNT, widgetsCount);
        attrs.put(MetricaEvents.WidgetDayUse.PARAM_VERSION, "427");
        attrs.put(MetricaEvents.WidgetDayUse.PARAM_UUID, uuid);
        reportEvent(MetricaEvents.WidgetDayUse.NAME, attrs);
    }

    @NonNull
    private String getStringSuggestType(@SuggestType int type) {
        String stringType;
        // Maps 1 to suggest, 7 to trend, 6 to application and 0 to example; any other value, such
        // as 3, is logged and becomes suggest.
        switch(type) {
            case 1:
                stringType = MetricaEvents.SuggestClicked.TYPE_SUGGEST;
                break;
            case 7:
                stringType = MetricaEvents.SuggestClicked.TYPE_TREND;
                break;
            case 6:
                stringType = MetricaEvents.SuggestClicked.TYPE_APPLICATION;
                break;
            case 0:
                stringType = MetricaEvents.SuggestClicked.TYPE_EXAMPLE;
                break;
            default:
                SearchLibInternalCommon.logException(new IllegalArgumentException("Unknown suggest type=" + type));
                stringType = MetricaEvents.SuggestClicked.TYPE_SUGGEST;
                break;
        }
        return stringType;
    }

    @NonNull
    public static String getSourceByType(@SuggestType int type) {
        String source;
        switch(type) {
            case 0:
                source = MetricaEvents.SearchClicked.VALUE_SOURCE_EXAMPLE;
                break;
            case 7:
                source = MetricaEvents.SearchClicked.VALUE_SOURCE_SUGGEST_TREND;
                break;
            default:
                SearchLibInternalCommon.logException(new IllegalArgumentException("Couldn't perform search with this type=" + type));
                source = MetricaEvents.SearchClicked.VALUE_SOURCE_HISTORY;
                break;
        }
        return source;
    }

    /**
     * Allowed source strings for reportSearchClicked, checked by lint only.
     */
    @StringDef({MetricaEvents.SearchClicked.VALUE_SOURCE_EXAMPLE, MetricaEvents.SearchClicked.VALUE_SOURCE_FACT, MetricaEvents.SearchClicked.VALUE_SOURCE_HISTORY, MetricaEvents.SearchClicked.VALUE_SOURCE_INPUT, MetricaEvents.SearchClicked.VALUE_SOURCE_SUGGEST_TREND, MetricaEvents.SearchClicked.VALUE_SOURCE_TREND, MetricaEvents.SearchClicked.VALUE_SOURCE_VOICE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchSource {}

    /**
     * Lint-only set of the suggest type ints accepted by the two switches above; it has no effect
     * at runtime.
     */
    @IntDef({0, 1, 6, 7})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SuggestType {}
}
