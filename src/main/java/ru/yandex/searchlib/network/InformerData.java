/*
 * Common type of the parsed informers. InformersDataResponse sorts a mixed list of them by their
 * concrete class.
 */
package ru.yandex.searchlib.network;

import androidx.annotation.NonNull;

/**
 * One informer of the informers' answer, known by its id (weather, currency, traffic).
 */
public interface InformerData {

    @NonNull
    String getId();
}
