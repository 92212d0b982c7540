package ru.yandex.searchlib.json;

import androidx.annotation.NonNull;

import java.util.List;

import ru.yandex.searchlib.config.ConfigResponse;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.network.InformersDataResponse;
import ru.yandex.searchlib.search.HistoryRecord;
import ru.yandex.searchlib.search.suggest.SuggestResponse;

/**
 * Расширенная фабрика json-адаптеров
 *
 * @see ru.yandex.searchlib.json.JsonAdapterFactory
 */
 public interface StandaloneJsonAdapterFactory extends JsonAdapterFactory {

    /** @return Адаптер поисковых элементов (items) */
    @NonNull
    <T extends BaseSearchItem> TypedJsonAdapter<T> getSearchItemAdapter();

    /** @return Адаптер "саджестов" */
    @NonNull
    JsonAdapter<SuggestResponse> getSuggestResponseAdapter();

    /** @return Адаптер ответа конфигурации */
    @NonNull
    JsonAdapter<ConfigResponse> getConfigResponseAdapter();

    /** @return Адаптер истории запросов */
    @NonNull
    JsonAdapter<List<HistoryRecord>> getHistoryAdapter();

    /** @return Адаптер информеров */
    @NonNull
    JsonAdapter<InformersDataResponse> getInformersResponseAdapter();
}
