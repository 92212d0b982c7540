/*
 * Contract for building the pending intents that notification and widget views fire. Both methods
 * take a source tag and an optional trend query, and the widget method also takes the widget id
 * and the provider name.
 */
package ru.yandex.searchlib;

import android.app.PendingIntent;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface LaunchIntentBuilder extends LaunchIntentConstants {
    @NonNull
    PendingIntent createNotificationPendingIntent(@NonNull Context context, @NonNull String source,
            boolean askForTurnOff, @Nullable String trendQuery);

    @NonNull
    PendingIntent createWidgetPendingIntent(@NonNull Context context, @NonNull String source,
            int widgetId, @NonNull String appWidgetProvider, @Nullable String trendQuery);
}
