/*
 * Receives all its collaborators once, in the constructor, and keeps them in final fields.
 * maybeShowSearchAppPromo is the single entry point. It takes the PromoLauncher that would show
 * the promotion.
 */
package ru.yandex.searchlib.promo;

import android.content.Context;
import androidx.annotation.NonNull;

import ru.yandex.searchlib.notification.NotificationPreferencesWrapper;
import ru.yandex.searchlib.startup.StartupHelper;
import ru.yandex.searchlib.stat.MetricaLogger;
import ru.yandex.searchlib.stat.StatCounterSender;

/**
 * The promotion of the search app that the search screen may show; it holds what that needs.
 */
public class PromoManager {

    @NonNull
    private final Context mContext;
    @NonNull
    private final StartupHelper mStartupHelper;
    @NonNull
    private final StatCounterSender mStatCounterSender;
    @NonNull
    private final MetricaLogger mMetricaLogger;
    @NonNull
    private final NotificationPreferencesWrapper mNotificationPreferences;

    /**
     * Nothing is checked or called here, so building a PromoManager has no side effects beyond
     * storing the five references.
     */
    public PromoManager(@NonNull Context context, @NonNull StartupHelper startupHelper,
                        @NonNull StatCounterSender statCounterSender,
                        @NonNull MetricaLogger metricaLogger,
                        @NonNull NotificationPreferencesWrapper notificationPreferences) {
        mContext = context;
        mStartupHelper = startupHelper;
        mStatCounterSender = statCounterSender;
        mMetricaLogger = metricaLogger;
        mNotificationPreferences = notificationPreferences;
    }

    /**
     * Called by the search screen on each start. A promotion needs a campaign of the search app,
     * which no answer of the library's servers carries here, so none is shown.
     */
    public void maybeShowSearchAppPromo(@NonNull PromoLauncher promoLauncher) {
    }
}
