/*
 * Adapts a WeatherInformer to WeatherInformerData by reading through to it on every call, so
 * nothing is cached.
 */
package ru.yandex.searchlib.notification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class WeatherInformerDataImpl implements WeatherInformerData {

    @NonNull
    private final WeatherInformer mInformer;

    WeatherInformerDataImpl(@NonNull WeatherInformer informer) {
        mInformer = informer;
    }

    @Override
    public int getTemperature() {
        // Only the number is returned; the Temperature's unit is dropped here.
        return mInformer.getTemperature().getTemperature();
    }

    @Nullable
    @Override
    public String getDescription() {
        return mInformer.getDescription();
    }
}
