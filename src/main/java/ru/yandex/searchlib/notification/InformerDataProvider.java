/*
 * Each getter may return null when its informer or the trend is missing, so code that draws the
 * bar has to check every one before using it.
 */
package ru.yandex.searchlib.notification;

import androidx.annotation.Nullable;

/**
 * The data the bar draws: fetch() first, then the informers and the trend it found.
 */
public interface InformerDataProvider {

    void fetch();

    @Nullable
    TrafficInformerData getTrafficInformerData();

    @Nullable
    WeatherInformerData getWeatherInformerData();

    @Nullable
    RatesInformerData getRatesInformerData();

    @Nullable
    TrendResponse getTrendResponse();
}
