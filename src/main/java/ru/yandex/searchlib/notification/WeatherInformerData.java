/*
 * Read-only access to a weather informer's number and optional description, as the bar's weather
 * renderer needs.
 */
package ru.yandex.searchlib.notification;

import androidx.annotation.Nullable;

public interface WeatherInformerData {

    int getTemperature();

    @Nullable
    String getDescription();
}
