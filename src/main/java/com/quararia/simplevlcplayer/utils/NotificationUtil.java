/*
 * Builds and registers a notification channel with default importance and no launcher badge. The
 * caller chooses whether it plays sound, shows lights or vibrates. channelName becomes the channel
 * id, and publicName is the label users see.
 */
package com.quararia.simplevlcplayer.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;

public class NotificationUtil {

    @NonNull
    public static NotificationManager getNotificationManager(@NonNull Context context) {
        return context.getSystemService(NotificationManager.class);
    }

    public static void createNotificationChannel(
            @NonNull Context context,
            @NonNull String channelName,
            @NonNull String publicName,
            boolean playSound,
            boolean showLights,
            boolean showVibration
    ) {
        final NotificationManager notificationManager = getNotificationManager(context);

        final NotificationChannel channel = new NotificationChannel(
                channelName,
                publicName,
                NotificationManager.IMPORTANCE_DEFAULT
        );

        channel.setShowBadge(false);
        
        // Sound is only cleared when disabled; otherwise the channel keeps the system default
        // sound.
        if (!playSound) {
            channel.setSound(null, null);
        }

        channel.enableLights(showLights);
        channel.enableVibration(showVibration);

        // If a channel with this id already exists, it is not replaced, so new flag values may not
        // take effect.
        notificationManager.createNotificationChannel(channel);
    }
}
