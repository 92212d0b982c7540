/*
 * Contract for drawing one informer. canBeShown reports whether its data is fit to draw;
 * TrafficInformerViewRenderer, for example, refuses a negative level.
 */
package ru.yandex.searchlib.notification;

import android.content.Context;
import androidx.annotation.NonNull;
import android.widget.RemoteViews;

/**
 * Draws one informer into the bar.
 */
interface InformerViewRenderer {

    /**
     * @param countAdditional how many informers share the bar
     */
    void show(@NonNull Context context, @NonNull RemoteViews views, int countAdditional);

    boolean canBeShown();
}
