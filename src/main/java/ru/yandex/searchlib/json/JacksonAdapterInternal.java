package ru.yandex.searchlib.json;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;

/**
 * Class is used to adapt Jackson Java {@link ObjectMapper} to interface
 * (encapsulation purposes).
 */
public class JacksonAdapterInternal {

    /**
     * Single shared instance; the class holds no state of its own, so every caller goes through
     * the same mapper obtained from JacksonObjectMapperHolder.
     */
    private static final JacksonAdapterInternal INSTANCE = new JacksonAdapterInternal();

    private JacksonAdapterInternal() {
    }

    @NonNull
    public static JacksonAdapterInternal get() {
        return INSTANCE;
    }

    @NonNull
    private static ObjectMapper getObjectMapper() {
        // Always fetched from the enum holder, so the mapper configuration lives in one place and
        // is applied before first use.
        return JacksonObjectMapperHolder.INSTANCE.get();
    }

    /**
     * Read and convert stream to specified type
     *
     * @param is Input stream
     * @param type Expected return value class
     * @param <T> Value class argument
     * @return Type instance or null
     * @throws IOException If an input problem occurs
     */
    @Nullable
    public <T> T parse(@NonNull InputStream is, @NonNull Class<T> type) throws
            IOException {
        ObjectMapper mapper = getObjectMapper();
        // Jackson returns null when the stream holds a JSON null literal, which is why the result
        // is nullable; malformed input throws a subclass of IOException.
        return mapper.readValue(is, type);
    }

    /**
     * Read and convert stream to specified type
     *
     * @param is Input stream
     * @param type Expected returned value type
     * @param <T> Value type argument
     * @return Type instance or null
     * @throws IOException If an input problem occurs
     */
    @Nullable
    public <T> T parse(@NonNull InputStream is, @NonNull TypeReference<T> type)
            throws IOException {
        ObjectMapper mapper = getObjectMapper();
        // TypeReference keeps generic element types such as List<Foo>, which a plain Class would
        // lose to erasure.
        return mapper.readValue(is, type);
    }

    /**
     * Convert object to JSON
     *
     * @param object Object instance
     * @param type Object type
     * @param <T> Object type argument
     * @return JSON string
     * @throws IOException If an output problem occurs
     */
    @Nullable
    public <T> String write(@NonNull Object object, @NonNull TypeReference<T> type) throws IOException {
        final StringWriter stringWriter = new StringWriter();
        // Serializing with the declared type rather than the runtime class means only properties
        // of that type are written, even if the object is a subclass.
        final ObjectWriter writer = getObjectMapper().writerWithType(type);
        writer.writeValue(stringWriter, object);
        return stringWriter.toString();
    }

    /**
     * Convert object to JSON
     *
     * @param object Object instance
     * @param type Object type
     * @param <T> Object type argument
     * @return JSON string
     * @throws IOException If an output problem occurs
     */
    @Nullable
    public <T> String write(@NonNull Object object, @NonNull Class<T> type) throws IOException {
        final StringWriter stringWriter = new StringWriter();
        final ObjectWriter writer = getObjectMapper().writerWithType(type);
        writer.writeValue(stringWriter, object);
        return stringWriter.toString();
    }

    /**
     * Convert object to JSON
     * <p>
     * {@code object.getClass()} is used as object type
     *
     * @param object Object instance
     * @return JSON string
     * @throws IOException If an output problem occurs
     */
    @Nullable
    public String write(@NonNull Object object) throws IOException {
        // The runtime class is used here, so subclass fields are included in the output.
        return write(object, object.getClass());
    }

    /**
     * Convert object to JSON
     *
     * @param os Output stream
     * @param object Object to convert
     * @throws IOException If an output problem occurs
     */
    public void write(@NonNull OutputStream os, @NonNull Object object) throws IOException {
        final ObjectMapper mapper = getObjectMapper();
        // Writes straight to the stream without buffering into a string; the caller owns the
        // stream and must close it.
        mapper.writer().writeValue(os, object);
    }

}
