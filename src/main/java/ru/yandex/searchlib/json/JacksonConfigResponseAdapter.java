/*
 * Reads a config response stream into a ConfigResponse by parsing it as ConfigResponseJson through
 * the shared Jackson mapper and then checking the nested SearchLib block; serialization is not
 * supported.
 */
package ru.yandex.searchlib.json;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.yandex.searchlib.config.ConfigResponse;
import ru.yandex.searchlib.json.jackson.dto.ConfigResponseJson;

/**
 * Parser for config response
 */
public class JacksonConfigResponseAdapter implements JsonAdapter<ConfigResponse> {

    @Nullable
    @Override
    public ConfigResponse fromJson(@NonNull InputStream stream) throws IOException, JsonException {
        final ConfigResponseJson configResponseJson = JacksonAdapterInternal.get().parse(stream, ConfigResponseJson.class);
        // A JSON null document, or a response without the SearchLib object, is rejected as
        // malformed.
        if (configResponseJson == null || configResponseJson.SearchLib == null) {
            throw new JsonException("Searchlib is null");
        }
        if (TextUtils.isEmpty(configResponseJson.SearchLib.InstallType)) {
            throw new JsonException("InstallType is null");
        }
        // This check runs after the emptiness test, so a missing or empty InstallType always
        // reports the earlier message; a non-empty value must still pass
        // ConfigResponse.isValidInstallType.
        if (!ConfigResponse.isValidInstallType(configResponseJson.SearchLib.InstallType)) {
            throw new JsonException("Invalid InstallType");
        }
        return new ConfigResponse(configResponseJson.SearchLib.InstallType);
    }

    @Override
    @Nullable
    public String toJson(@NonNull ConfigResponse object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void toJson(@NonNull ConfigResponse object, @NonNull OutputStream os) throws IOException, JsonException {
        throw new UnsupportedOperationException();
    }

}
