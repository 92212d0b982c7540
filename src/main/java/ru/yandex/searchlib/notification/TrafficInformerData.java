/*
 * What the bar needs for traffic: the level and an optional colour string.
 */
package ru.yandex.searchlib.notification;

import androidx.annotation.Nullable;

public interface TrafficInformerData {

    int getValue();

    @Nullable
    String getColor();
}
