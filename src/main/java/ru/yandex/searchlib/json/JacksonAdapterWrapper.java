/*
 * Decorates another JSON adapter so that Jackson's parse and mapping failures surface as
 * JsonException, and otherwise passes every call straight through to the wrapped adapter. Both
 * wrap overloads build the same wrapper. Other IOExceptions, such as stream errors, still
 * propagate unchanged. JsonParseException and JsonMappingException are themselves IOException
 * subclasses, so they must be caught here or callers would see them as plain I/O failures.
 */
package ru.yandex.searchlib.json;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wrapper for {@link JsonAdapter} that turns Jackson parse and mapping exceptions
 * into {@link JsonException}.
 *
 * @param <T> Wrapped class
 */
public class JacksonAdapterWrapper<T> implements TypedJsonAdapter<T> {
    @NonNull
    private final JsonAdapter<T> mWrappedAdapter;

    public JacksonAdapterWrapper(@NonNull JsonAdapter<T> wrappedAdapter) {
        mWrappedAdapter = wrappedAdapter;
    }

    @NonNull
    public static <T> TypedJsonAdapter<T> wrap(@NonNull JsonAdapter<T> adapter) {
        return new JacksonAdapterWrapper<>(adapter);
    }

    /**
     * Overload resolution picks this overload when the argument is statically a TypedJsonAdapter,
     * and that is what makes the typed fromJson below usable.
     */
    @NonNull
    public static <T> TypedJsonAdapter<T> wrap(@NonNull TypedJsonAdapter<T> adapter) {
        return new JacksonAdapterWrapper<>(adapter);
    }

    @Nullable
    @Override
    public T fromJson(@NonNull final InputStream in) throws IOException, JsonException {
        try {
            return mWrappedAdapter.fromJson(in);
        } catch (JsonParseException | JsonMappingException e) {
            throw new JsonException(e);
        }
    }

    @Nullable
    @Override
    public String toJson(@NonNull final T obj) throws IOException, JsonException {
        try {
            return mWrappedAdapter.toJson(obj);
        } catch (JsonParseException | JsonMappingException e) {
            throw new JsonException(e);
        }
    }

    @Override
    public void toJson(@NonNull final T obj,
                       @NonNull final OutputStream out) throws IOException, JsonException {
        try {
            mWrappedAdapter.toJson(obj, out);
        } catch (JsonParseException | JsonMappingException e) {
            throw new JsonException(e);
        }
    }

    /**
     * Works only when the wrapped adapter really is a TypedJsonAdapter; an adapter wrapped through
     * the plain JsonAdapter overload makes this cast throw ClassCastException.
     */
    @Nullable
    @Override
    public T fromJson(@NonNull final InputStream is, @NonNull final Class<T> type) throws IOException, JsonException {
        try {
            return ((TypedJsonAdapter<T>) mWrappedAdapter).fromJson(is, type);
        } catch (JsonParseException | JsonMappingException e) {
            throw new JsonException(e);
        }
    }
}
