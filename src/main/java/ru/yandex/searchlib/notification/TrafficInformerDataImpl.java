/*
 * Presents a TrafficInformer as TrafficInformerData by reading its level and colour on every call;
 * the description is not passed on.
 */
package ru.yandex.searchlib.notification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class TrafficInformerDataImpl implements TrafficInformerData {

    @NonNull
    private final TrafficInformer mInformer;

    TrafficInformerDataImpl(@NonNull TrafficInformer informer) {
        mInformer = informer;
    }

    @Override
    public int getValue() {
        return mInformer.getValue();
    }

    @Nullable
    @Override
    public String getColor() {
        return mInformer.getColor();
    }
}
