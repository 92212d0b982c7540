/*
 * Writes the number from WeatherInformerData into the bar's weather text view, formatted with the
 * searchlib_weather_temperature string. The static hide removes that view again. canBeShown is
 * always true, so this renderer itself never refuses to show.
 */
package ru.yandex.searchlib.notification;

import android.content.Context;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.RemoteViews;

import ru.yandex.searchlib.common.R;

/**
 * Draws the temperature into the bar.
 */
class WeatherInformerViewRenderer implements InformerViewRenderer {

    @NonNull
    private final WeatherInformerData mWeatherInformerData;

    WeatherInformerViewRenderer(@NonNull WeatherInformerData weatherInformerData) {
        mWeatherInformerData = weatherInformerData;
    }

    static void hide(@NonNull RemoteViews views) {
        views.setViewVisibility(R.id.yandex_bar_weather_value, View.GONE);
    }

    @Override
    public void show(@NonNull Context context, @NonNull RemoteViews views, int countAdditional) {
        // The int is the format argument of the string resource; countAdditional is not used.
        views.setTextViewText(R.id.yandex_bar_weather_value, context.getString(
                R.string.searchlib_weather_temperature, mWeatherInformerData.getTemperature()));
        views.setViewVisibility(R.id.yandex_bar_weather_value, View.VISIBLE);
    }

    @Override
    public boolean canBeShown() {
        return true;
    }
}
