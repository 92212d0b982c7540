/*
 * Checked exception that the JSON adapters throw. BaseSearchItem and TrendRetriever turn it into
 * their own exceptions instead of letting it through.
 */
package ru.yandex.searchlib.json;

import androidx.annotation.NonNull;

/**
 * JSON that does not have the form an adapter reads or writes.
 */
public class JsonException extends Exception {

    public JsonException() {
    }

    public JsonException(@NonNull String message) {
        super(message);
    }

    public JsonException(@NonNull Throwable cause) {
        super(cause);
    }
}
