/*
 * Writes the traffic level into the bar's RemoteViews as text, colours it when the colour parses,
 * and makes it visible. The static hide sets the same view to GONE, so show and hide between them
 * decide whether the traffic value appears.
 */
package ru.yandex.searchlib.notification;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.RemoteViews;

import ru.yandex.searchlib.common.R;

/**
 * Draws the traffic level (its number, in the colour the server gives) into the bar.
 */
class TrafficInformerViewRenderer implements InformerViewRenderer {

    @NonNull
    private final TrafficInformerData mTrafficInformerData;

    TrafficInformerViewRenderer(@NonNull TrafficInformerData trafficInformerData) {
        mTrafficInformerData = trafficInformerData;
    }

    static void hide(@NonNull RemoteViews views) {
        views.setViewVisibility(R.id.yandex_bar_traffic_value, View.GONE);
    }

    @Override
    public void show(@NonNull Context context, @NonNull RemoteViews views, int countAdditional) {
        // The integer becomes plain text; for example, level 7 appears as 7.
        views.setTextViewText(R.id.yandex_bar_traffic_value,
                String.valueOf(mTrafficInformerData.getValue()));
        final String color = mTrafficInformerData.getColor();
        if (color != null) {
            try {
                // Color.parseColor accepts hex forms such as #RRGGBB and #AARRGGBB and some colour
                // names, so #FF0000 gives red; anything else throws IllegalArgumentException.
                views.setTextColor(R.id.yandex_bar_traffic_value, Color.parseColor(color));
            } catch (IllegalArgumentException ignored) {
                // an unknown colour keeps the text's own
            }
        }
        // Set on every show, because an earlier hide may have left the view GONE.
        views.setViewVisibility(R.id.yandex_bar_traffic_value, View.VISIBLE);
    }

    @Override
    public boolean canBeShown() {
        // Only a negative level is refused: for example, -1 cannot be shown while 0 can.
        return mTrafficInformerData.getValue() >= 0;
    }
}
