/*
 * Keeps itself in a static instance, runs the flavor setup and starts the search library, whose
 * events become analytics events. Static helpers then give other code the app context, a
 * per-process GlobalStorage and analytics hits sent through one tracker that is created on first
 * use. Every analytics helper silently does nothing until onCreate has set the instance.
 */
package com.obsatec.android;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obsatec.android.utils.GlobalStorage;

import java.util.Map;

import ru.yandex.searchlib.SearchLib;
import ru.yandex.searchlib.SearchLibConfiguration;
import ru.yandex.searchlib.StatEventReporter;
import ru.yandex.searchlib.json.JacksonJsonAdapterFactory;

public class MediaGetApplication extends Application {

    public static final boolean IS_LOCAL_BUILD = false;

    /**
     * Null until onCreate runs. The analytics helpers check it; getAppContext does not, so it must
     * only be called after onCreate.
     */
    private static MediaGetApplication instance;

    private final GlobalStorage globalStorage = new GlobalStorage();
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the flavor setup and the search library start, so analytics events they
        // report during init are not dropped by the null check in analyticsUserEvent.
        instance = this;
        FlavorConfig.onCreate(this);
        initSearchLib();
    }

    /**
     * Starts the search library (its clids, provider and background jobs); its events go to the
     * program's analytics. The library's bar is not installed here: that would put its splash
     * over the program's start.
     */
    private void initSearchLib() {
        SearchLib.init(this, new StatEventReporter() {
            @Override
            public void reportEvent(String eventName, Map<String, Object> attributes) {
                // The attribute map's string form becomes the event label, so the category is
                // always "searchlib" and the action is the library's event name.
                analyticsUserEvent("searchlib", eventName, attributes.toString());
            }
        }, new SearchLibConfiguration.Builder()
                .jsonAdapterFactory(new JacksonJsonAdapterFactory())
                .build());
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static GlobalStorage getGlobalStorage(Context context) {
        // Returns null for a null context or for one whose application object is not this class,
        // so callers must handle null.
        if (context == null || !(context.getApplicationContext() instanceof MediaGetApplication)) {
            return null;
        }
        return ((MediaGetApplication) context.getApplicationContext()).globalStorage;
    }

    /**
     * Synchronized so that two threads asking at once still create only one tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    public static void analyticsUserEvent(String category, String action) {
        analyticsUserEvent(category, action, null);
    }

    public static void analyticsUserEvent(String category, String action, String label) {
        if (instance == null) {
            return;
        }
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
        // With a null label, as in the two-argument overload, the hit is sent with no label.
        if (label != null) {
            builder.setLabel(label);
        }
        instance.getDefaultTracker().send(builder.build());
    }

    public static void analyticsScreenName(String screenName) {
        if (instance == null) {
            return;
        }
        Tracker t = instance.getDefaultTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
