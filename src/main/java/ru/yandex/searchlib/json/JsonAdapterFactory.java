/*
 * Declares the factory method that supplies the trend response adapter.
 */
package ru.yandex.searchlib.json;

import androidx.annotation.NonNull;

import ru.yandex.searchlib.notification.TrendResponse;

public interface JsonAdapterFactory {

    /** @return Адаптер списка трендов */
    @NonNull
    JsonAdapter<TrendResponse> getTrendResponseAdapter();
}
