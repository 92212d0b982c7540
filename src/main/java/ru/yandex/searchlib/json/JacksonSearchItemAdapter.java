/*
 * Reads and writes single search items by mapping each supported item class to its own DTO class.
 * Reading needs the target class: getJsonClass picks the DTO type, the shared Jackson mapper
 * parses it, and fromJsonToObject rebuilds the domain item from the parsed DTO. Writing goes the
 * other way through toJsonObject. The untyped fromJson and the stream form of toJson are not
 * supported.
 */
package ru.yandex.searchlib.json;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.yandex.searchlib.items.ApplicationSearchItem;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.items.ExampleSearchItem;
import ru.yandex.searchlib.items.SuggestSearchItem;
import ru.yandex.searchlib.json.jackson.dto.history.ApplicationSearchItemJson;
import ru.yandex.searchlib.json.jackson.dto.history.ExampleSearchItemJson;
import ru.yandex.searchlib.json.jackson.dto.history.SearchItemJson;
import ru.yandex.searchlib.json.jackson.dto.history.SuggestSearchItemJson;

/**
 * Base adapter for search items
 *
 * @param <T> Search item type
 */
public class JacksonSearchItemAdapter<T extends BaseSearchItem> implements TypedJsonAdapter<T> {

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public T fromJson(@NonNull InputStream in,
                      @NonNull Class<T> type) throws IOException, JsonException {
        // Matching uses equals, so only the three exact item classes are accepted; a subclass of
        // one of them fails with JsonException before any input is read.
        final Class<? extends SearchItemJson> jsonType = getJsonClass(type);
        if (jsonType == null) {
            throw new JsonException("No suitable search item for class: " + type);
        }

        final SearchItemJson searchItemJson = JacksonAdapterInternal.get().parse(in, jsonType);
        return fromJsonToObject(searchItemJson);
    }

    @SuppressWarnings("unchecked")
    private T fromJsonToObject(SearchItemJson searchItemJson) {
        final BaseSearchItem baseSearchItem;
        // Dispatch is on the exact runtime class of the parsed DTO, which for a supported type
        // matches the class chosen by getJsonClass; any other class yields null.
        final Class<? extends SearchItemJson> jsonType = searchItemJson.getClass();

        if (ApplicationSearchItemJson.class.equals(jsonType)) {
            baseSearchItem = new ApplicationSearchItem(
                    searchItemJson.Title,
                    searchItemJson.Url,
                    ((ApplicationSearchItemJson) searchItemJson).PackageName,
                    ((ApplicationSearchItemJson) searchItemJson).ActivityName,
                    ((ApplicationSearchItemJson) searchItemJson).AppLabel
            );
        } else if (ExampleSearchItemJson.class.equals(jsonType)) {
            baseSearchItem = new ExampleSearchItem(
                    searchItemJson.Title,
                    searchItemJson.Url
            );
        } else if (SuggestSearchItemJson.class.equals(jsonType)) {
            baseSearchItem = new SuggestSearchItem(
                    searchItemJson.Title,
                    searchItemJson.Url
            );
        } else {
            baseSearchItem = null;
        }

        // The cast to T is unchecked because of erasure, so a type mismatch would only show up
        // where the caller uses the result.
        return (T) baseSearchItem;
    }

    /**
     * Returns null for any class outside the three supported ones.
     */
    private Class<? extends SearchItemJson> getJsonClass(Class<T> type) {
        Class<? extends SearchItemJson> result = null;
        if (ApplicationSearchItem.class.equals(type)) {
            result = ApplicationSearchItemJson.class;
        } else if (ExampleSearchItem.class.equals(type)) {
            result = ExampleSearchItemJson.class;
        } else if (SuggestSearchItem.class.equals(type)) {
            result = SuggestSearchItemJson.class;
        }
        return result;
    }

    @Override
    @Nullable
    public T fromJson(@NonNull InputStream in) throws IOException, JsonException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void toJson(@NonNull T object,
                       @NonNull OutputStream os) throws IOException, JsonException {
        throw new UnsupportedOperationException();
    }

    @Nullable
    @Override
    public String toJson(@NonNull BaseSearchItem object) throws IOException, JsonException {
        SearchItemJson searchItemJson = toJsonObject(object);
        // write(Object) serializes with the DTO's runtime class, so the ApplicationSearchItemJson
        // fields are included.
        return JacksonAdapterInternal.get().write(searchItemJson);
    }

    private SearchItemJson toJsonObject(BaseSearchItem object) {
        SearchItemJson result = null;
        // Only application items keep package, activity and label; example, suggest and any other
        // items are written as a plain SearchItemJson holding just title and URL.
        if (object instanceof ApplicationSearchItem) {
            ApplicationSearchItem asi = (ApplicationSearchItem) object;
            result = new ApplicationSearchItemJson(
                    asi.getTitle(),
                    asi.getUrl(),
                    asi.getPackageName(),
                    asi.getActivityName(),
                    asi.getAppLabel()
            );
        } else {
            result = new SearchItemJson(object.getTitle(), object.getUrl());
        }
        return result;
    }
}
