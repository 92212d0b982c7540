/*
 * Receives both the open connection and the answer's stream. It may read headers from the
 * connection, must return a non-null stream, and may throw IOException.
 */
package ru.yandex.searchlib.network;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Sees (and may replace) an answer's stream before its parser reads it.
 */
public interface Interceptor {

    @NonNull
    InputStream intercept(@NonNull HttpURLConnection connection, @NonNull InputStream inputStream)
            throws IOException;
}
