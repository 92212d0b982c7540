/*
 * Reads and writes trend responses through the shared Jackson helper. Reading accepts only
 * payloads that carry a Queries field, writing goes to a stream, and string output is not
 * supported.
 */
package ru.yandex.searchlib.json;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.yandex.searchlib.json.jackson.dto.TrendResponseJson;
import ru.yandex.searchlib.notification.TrendResponse;
import ru.yandex.searchlib.util.StringUtils;

/**
 * Джейсоновый адаптер для трендов
 */
public class JacksonTrendResponseAdapter implements JsonAdapter<TrendResponse> {

    /** {@inheritDoc} */
    @Nullable
    @Override
    public TrendResponse fromJson(@NonNull final InputStream input) throws IOException, JsonException {
        final TrendResponseJson json = JacksonAdapterInternal.get().parse(input, TrendResponseJson.class);
        // Unlike the suggest adapter, a missing body or Queries field throws JsonException instead
        // of returning null, so this method returns either a TrendResponse or throws.
        if (json != null && json.Queries != null) {
            // The queries pass through StringUtils.trim before they are stored, while Age is taken
            // as parsed.
            return new TrendResponse(json.Age, StringUtils.trim(json.Queries));
        } else {
            throw new JsonException();
        }
    }

    /** {@inheritDoc} */
    @Nullable
    @Override
    public String toJson(@NonNull final TrendResponse object) throws IOException, JsonException {
        throw new UnsupportedOperationException();
    }

    /** {@inheritDoc} */
    @Override
    public void toJson(@NonNull final TrendResponse object, @NonNull final OutputStream output)
            throws IOException, JsonException {
        // Age and queries are copied into the DTO as the object holds them, without the trim
        // applied on read.
        final TrendResponseJson jsonObject = new TrendResponseJson(object.getAge(), object.getQueries());
        JacksonAdapterInternal.get().write(output, jsonObject);
    }
}
