/*
 * An Informer for weather. It holds a temperature with an optional unit, a list of image strings
 * and an optional description, all fixed at construction. The getters hand back the stored objects
 * themselves, so the images list is the caller's own list and later changes to it show here.
 */
package ru.yandex.searchlib.notification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class WeatherInformer extends Informer {

    @NonNull
    private final Temperature mTemperature;
    @NonNull
    private final List<String> mImages;
    @Nullable
    private final String mDescription;

    /**
     * The id goes to Informer; the list is kept as given, not copied.
     */
    public WeatherInformer(@NonNull String id, @NonNull Temperature temperature,
                           @NonNull List<String> images, @Nullable String description) {
        super(id);
        mTemperature = temperature;
        mImages = images;
        mDescription = description;
    }

    @NonNull
    public Temperature getTemperature() {
        return mTemperature;
    }

    @NonNull
    public List<String> getImages() {
        return mImages;
    }

    @Nullable
    public String getDescription() {
        return mDescription;
    }

    /**
     * A whole-number reading with its unit. The unit may be null, and nothing here checks or
     * converts it.
     */
    public static class Temperature {

        private final int mTemperature;
        @Nullable
        private final String mUnit;

        public Temperature(int temperature, @Nullable String unit) {
            mTemperature = temperature;
            mUnit = unit;
        }

        public int getTemperature() {
            return mTemperature;
        }

        @Nullable
        public String getUnit() {
            return mUnit;
        }
    }
}
