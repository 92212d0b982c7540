/*
 * Holds a single ObjectMapper, configured once in a static initializer when the enum class is
 * initialized; the JVM does this lazily and only once, even across threads. The mapper ignores
 * unknown JSON properties and binds only through fields, so getters, setters and constructors are
 * not auto-detected.
 */
package ru.yandex.searchlib.json;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Use in-place enum class loading feature (JVM enum class helpers)
 */
public enum JacksonObjectMapperHolder {
    INSTANCE;

    @NonNull
    private static ObjectMapper sMapper = new ObjectMapper();

    static {
        sMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        sMapper.setVisibilityChecker(sMapper.getVisibilityChecker()
                .withCreatorVisibility(JsonAutoDetect.Visibility.NONE)
                .withFieldVisibility(JsonAutoDetect.Visibility.DEFAULT)
                .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withIsGetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withSetterVisibility(JsonAutoDetect.Visibility.NONE));
    }

    @NonNull
    public ObjectMapper get() {
        return sMapper;
    }
}
