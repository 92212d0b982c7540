/*
 * Supplies the intent builder and handler used when the library is embedded in an app. The handler
 * points search launches at the search activity inside the host's own package and records the
 * entry point with the clid manager.
 */
package ru.yandex.searchlib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.yandex.common.clid.AppEntryPoint;
import ru.yandex.common.clid.ClidManager;
import ru.yandex.searchlib.notification.NotificationPreferencesWrapper;
import ru.yandex.searchlib.stat.StandaloneMetricaLogger;

/**
 * The launch intents of the library embedded in an app: the bar and widget open the library's
 * own search screen.
 */
class StandaloneLaunchIntentConfig implements LaunchIntentConfig {

    /**
     * A class name inside the host application's package; createSearchIntent pairs it with the
     * host package name.
     */
    static final String SEARCH_ACTIVITY = "ru.yandex.searchlib.lamesearch.MainActivity";

    @NonNull
    private final LaunchIntentBuilder mIntentBuilder = new StandaloneLaunchIntentBuilder();
    @NonNull
    private final LaunchIntentHandler mIntentHandler;

    StandaloneLaunchIntentConfig(@NonNull NotificationPreferencesWrapper notificationPreferences,
                                 @NonNull StandaloneMetricaLogger metricaLogger,
                                 @NonNull ClidManager clidManager,
                                 @NonNull SplashManager splashManager,
                                 @NonNull UiConfig uiConfig) {
        mIntentHandler = new StandaloneLaunchIntentHandler(notificationPreferences, metricaLogger,
                clidManager, uiConfig);
    }

    @NonNull
    @Override
    public LaunchIntentBuilder getIntentBuilder() {
        return mIntentBuilder;
    }

    @NonNull
    @Override
    public LaunchIntentHandler getIntentHandler() {
        return mIntentHandler;
    }

    /**
     * Adds nothing to BaseLaunchIntentBuilder.
     */
    static class StandaloneLaunchIntentBuilder extends BaseLaunchIntentBuilder {
    }

    static class StandaloneLaunchIntentHandler extends BaseLaunchIntentHandler<StandaloneMetricaLogger> {

        @NonNull
        private final ClidManager mClidManager;

        StandaloneLaunchIntentHandler(@NonNull NotificationPreferencesWrapper notificationPreferences,
                                      @NonNull StandaloneMetricaLogger metricaLogger,
                                      @NonNull ClidManager clidManager,
                                      @NonNull UiConfig uiConfig) {
            super(notificationPreferences, metricaLogger, uiConfig);
            mClidManager = clidManager;
        }

        /**
         * The library's search screen, told where it was opened from; the clid manager takes the
         * same entry point as the active one.
         */
        @NonNull
        @Override
        protected Intent createSearchIntent(@NonNull Context context, @Nullable Intent launchIntent,
                                            @NonNull AppEntryPoint entryPoint,
                                            boolean needAskForTurnOff) {
            // Called before the intent is built, so the active entry point is recorded even if the
            // search screen then fails to start.
            mClidManager.setActiveEntryPoint(entryPoint);
            final Intent intent = createSearchAppMainIntent(launchIntent, entryPoint,
                    needAskForTurnOff, context.getPackageName());
            // An explicit component in the host's own package, so the search screen of this
            // application opens, not one in another application.
            return intent.setComponent(new ComponentName(context.getPackageName(), SEARCH_ACTIVITY));
        }
    }
}
