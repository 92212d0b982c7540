/*
 * Holds the event names and attribute keys that MetricaLogger and its subclass send to the
 * StatEventReporter, grouped by event. Each nested interface holds one event's NAME plus its
 * parameter keys and, where the set of values is fixed, the allowed values. The typedef
 * annotations in the loggers are built from these values. Interfaces that extend InformerParams
 * inherit the weather, traffic and rates keys, which makeInformerAttributes fills with each
 * informer's enabled state.
 */
package ru.yandex.searchlib.stat;

public interface MetricaEvents {

    interface Install {
        String NAME = "searchlib_install";
    }

    interface Update {
        String NAME = "searchlib_update";
        String PARAM_VERSION = "version";
    }

    interface Bar {
        String NAME = "searchlib_enable_bar";
        String PARAM_ENABLED = "enable";
        String PARAM_INSTALL_SOURCE = "install_source";

        /**
         * Install source values sent under install_source; reportEnableBar omits the attribute for
         * INSTALL_SOURCE_OTHER.
         */
        int INSTALL_SOURCE_OTHER = -1;
        int INSTALL_SOURCE_SPLASH = 0;
        int INSTALL_SOURCE_FORCE = 1;
        int INSTALL_SOURCE_MANUAL = 2;
    }

    interface Widget {
        String NAME = "searchlib_enable_widget";
        String PARAM_ENABLED = "enable";
        String PARAM_SIZE = "size";
    }

    /**
     * Shared keys for the three informer on/off flags; they also serve as the allowed informerType
     * values in reportInformerChanged.
     */
    interface InformerParams {
        String PARAM_WEATHER = "weather";
        String PARAM_TRAFFIC = "traffic";
        String PARAM_RATES = "rates";
    }

    interface BarClicked extends InformerParams {
        String NAME = "searchlib_bar_clicked";
        String PARAM_TREND = "trend";
        String PARAM_OPEN_SERP = "open_serp";
    }

    interface BarElementCliked extends InformerParams {
        String NAME = "searchlib_bar_element_clicked";
        String PARAM_ELEMENT = "element";
        String ELEMENT_SETTINGS = "settings";
        String ELEMENT_TRAFFIC_INFORMER = "traffic_informer";
        String ELEMENT_WEATHER_INFORMER = "weather_informer";
        String ELEMENT_RATES_INFORMER = "rates_informer";
    }

    interface WidgetClicked extends InformerParams {
        String NAME = "searchlib_widget_clicked";
        String PARAM_VOICE = "voice";
    }

    /**
     * CHANGED carries which informer was toggled, using one of the inherited keys as its value,
     * and VALUE carries the informer's new state.
     */
    interface InformersChanged extends InformerParams {
        String NAME = "searchlib_informers_changed";
        String CHANGED = "changed";
        String VALUE = "value";
    }

    interface SuggestShown {
        String NAME = "searchlib_suggest_shown";
    }

    interface SuggestClicked {
        String NAME = "searchlib_suggest_clicked";
        /**
         * The TYPE_ values are chosen from an int suggest type by
         * StandaloneMetricaLogger.getStringSuggestType.
         */
        String PARAM_TYPE = "type";
        String TYPE_TREND = "trend";
        String TYPE_SUGGEST = "suggest";
        String TYPE_APPLICATION = "application";
        String TYPE_EXAMPLE = "example";
        String PARAM_FROM_HISTORY = "from_history";
    }

    interface FactClicked {
        String NAME = "searchlib_fact_clicked";
        String PARAM_IS_NAVIGATION = "is_navigation";
    }

    interface SearchClicked {
        String NAME = "searchlib_search_clicked";
        String PARAM_SOURCE = "source";
        /**
         * The same searchlib_uuid key is also used by DayUse and WidgetDayUse.
         */
        String PARAM_UUID = "searchlib_uuid";
        /**
         * getSourceByType yields only example and suggest_trend, plus history as its fallback.
         */
        String VALUE_SOURCE_HISTORY = "history";
        String VALUE_SOURCE_VOICE = "voice";
        String VALUE_SOURCE_EXAMPLE = "example";
        String VALUE_SOURCE_TREND = "bar_trend";
        String VALUE_SOURCE_SUGGEST_TREND = "suggest_trend";
        String VALUE_SOURCE_INPUT = "input";
        String VALUE_SOURCE_FACT = "fact";
    }

    interface SplashShown {
        String NAME = "searchlib_splash_shown";
        String PARAM_OPT_IN = "opt_in";
    }


    interface SplashAction {
        String NAME = "searchlib_splash_action";
        String PARAM_OPT_IN = "opt_in";
        String PARAM_ACTION = "action";

        String ACTION_YES = "yes";
        String ACTION_NO = "no";
        String ACTION_OK = "ok";
        String ACTION_BACK = "back";
        String ACTION_SETTINGS = "settings";
    }

    interface BarApplicationChanged {
        String NAME = "searchlib_bar_application_changed";
        String PARAM_APP = "app";
        String PARAM_WILL_SHOW_BAR = "will_show_bar";
    }

    /**
     * Besides the inherited informer flags, dayuse holds a value that StatHelper computes from the
     * bar install time.
     */
    interface DayUse extends InformerParams {
        String NAME = "searchlib_dayuse";
        String PARAM_DAY_USE = "dayuse";
        String PARAM_APPS_COUNT = "apps_count";
        String PARAM_VERSION = "version";
        String PARAM_UUID = "searchlib_uuid";
        String PARAM_TREND = "trend";
    }

    interface PromoShown {
        String NAME = "searchlib_promo_shown";
        String PARAM_APP_PACKAGE = "app_package";
    }

    interface PromoAction {
        String NAME = "searchlib_promo_action";
        String PARAM_APP_PACKAGE = "app_package";
        String PARAM_ACTION = "action";

        String ACTION_INSTALL = "install";
        String ACTION_NO = "no";
        String ACTION_BACK = "back";
    }

    /**
     * Widget counterpart of DayUse; it is computed from the widget enable time and carries no
     * informer flags.
     */
    interface WidgetDayUse {
        String NAME = "searchlib_dayuse_widget";
        String PARAM_DAY_USE = "dayuse";
        String PARAM_VERSION = "version";
        String PARAM_UUID = "searchlib_uuid";
        String PARAM_WIDGETS_COUNT = "widgets_count";
    }

}
