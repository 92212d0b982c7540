/*
 * Base for the parsed informers. It holds the unchanging id that InformerData requires, and
 * subclasses add their own values; InformersDataResponse sorts informers by these subclasses.
 */
package ru.yandex.searchlib.notification;

import androidx.annotation.NonNull;

import ru.yandex.searchlib.network.InformerData;

/**
 * An informer of the informers' answer.
 */
public abstract class Informer implements InformerData {

    @NonNull
    private final String mId;

    protected Informer(@NonNull String id) {
        mId = id;
    }

    @NonNull
    @Override
    public String getId() {
        return mId;
    }
}
