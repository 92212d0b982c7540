/*
 * Lets a request turn an answer stream into its Response. Broken input or output surfaces as
 * IOException, and content of the wrong form as IncorrectResponseException, which wraps either a
 * message or a cause such as a JsonException.
 */
package ru.yandex.searchlib.network;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a server's answer into its response.
 */
public interface Parser<RESP extends Response> {

    /**
     * Must not return null; a parser that finds nothing throws instead, as TrendRetriever's parser
     * does.
     */
    @NonNull
    RESP parse(@NonNull InputStream inputStream) throws IOException, IncorrectResponseException;

    /**
     * The answer does not have the form the parser reads.
     */
    class IncorrectResponseException extends Exception {

        public IncorrectResponseException(@NonNull String message) {
            super(message);
        }

        public IncorrectResponseException(@NonNull Throwable cause) {
            super(cause);
        }
    }
}
