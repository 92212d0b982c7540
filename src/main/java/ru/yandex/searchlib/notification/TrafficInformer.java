/*
 * Holds the parsed traffic informer: an id, a colour string, an integer level and a description,
 * all fixed at construction. The colour and description may be null. The renderer parses the
 * colour and will not show a negative level.
 */
package ru.yandex.searchlib.notification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TrafficInformer extends Informer {

    @Nullable
    private final String mColor;
    private final int mValue;
    @Nullable
    private final String mDescription;

    public TrafficInformer(@NonNull String id, @Nullable String color, int value,
                           @Nullable String description) {
        super(id);
        mColor = color;
        mValue = value;
        mDescription = description;
    }

    @Nullable
    public String getColor() {
        return mColor;
    }

    public int getValue() {
        return mValue;
    }

    @Nullable
    public String getDescription() {
        return mDescription;
    }
}
