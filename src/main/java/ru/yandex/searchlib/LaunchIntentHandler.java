/*
 * Contract for acting on a launch intent and for querying it: whether it came from a notification
 * or a widget, whether voice search, a turn-off prompt or needProceedToSerp apply, and its trend
 * query. Every method accepts a null intent.
 */
package ru.yandex.searchlib;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface LaunchIntentHandler extends LaunchIntentConstants {
    void handleLaunchIntent(@NonNull Context context, @Nullable Intent intent);

    boolean needVoiceSearch(@Nullable Intent intent);

    boolean needAskForTurnOff(@Nullable Intent intent);

    boolean isFromNotification(@Nullable Intent intent);

    boolean isFromWidget(@Nullable Intent intent);

    boolean needProceedToSerp(@Nullable Intent intent);

    @Nullable
    String getTrendQuery(@Nullable Intent intent);
}
