/*
 * Builds a new trend-response adapter on every call by wrapping the Jackson reader in
 * JacksonAdapterWrapper; nothing is cached between calls.
 */
package ru.yandex.searchlib.json;

import androidx.annotation.NonNull;

import ru.yandex.searchlib.notification.TrendResponse;

/**
 * The Jackson adapters every form of the library uses.
 */
public class JacksonCommonJsonAdapterFactory implements JsonAdapterFactory {

    @NonNull
    @Override
    public JsonAdapter<TrendResponse> getTrendResponseAdapter() {
        return JacksonAdapterWrapper.wrap(new JacksonTrendResponseAdapter());
    }
}
