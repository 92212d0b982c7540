/*
 * Supplies the Jackson-backed adapters for informers, suggests, config, history and search items.
 * Each getter creates a fresh adapter on every call and wraps it so that Jackson parse and mapping
 * errors come out as JsonException.
 */
package ru.yandex.searchlib.json;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.List;

import ru.yandex.searchlib.config.ConfigResponse;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.network.InformersDataResponse;
import ru.yandex.searchlib.search.HistoryRecord;
import ru.yandex.searchlib.search.suggest.SuggestResponse;

@Keep
public class JacksonJsonAdapterFactory extends JacksonCommonJsonAdapterFactory implements StandaloneJsonAdapterFactory {
    @NonNull
    @Override
    public JsonAdapter<InformersDataResponse> getInformersResponseAdapter() {
        return JacksonAdapterWrapper.wrap(new JacksonInformersResponseAdapter());
    }

    @NonNull
    @Override
    public JsonAdapter<SuggestResponse> getSuggestResponseAdapter() {
        return JacksonAdapterWrapper.wrap(new JacksonSuggestsResponseAdapter());
    }

    @NonNull
    @Override
    public JsonAdapter<ConfigResponse> getConfigResponseAdapter() {
        return JacksonAdapterWrapper.wrap(new JacksonConfigResponseAdapter());
    }

    @NonNull
    @Override
    public JsonAdapter<List<HistoryRecord>> getHistoryAdapter() {
        return JacksonAdapterWrapper.wrap(new JacksonHistoryAdapter());
    }

    /**
     * JacksonSearchItemAdapter is a TypedJsonAdapter, so the typed wrap overload is chosen and the
     * wrapper's fromJson with a class argument can delegate to it.
     */
    @NonNull
    @Override
    public <T extends BaseSearchItem> TypedJsonAdapter<T> getSearchItemAdapter() {
        return JacksonAdapterWrapper.wrap(new JacksonSearchItemAdapter<T>());
    }
}
