/*
 * These checks use throw rather than the assert keyword, so they fail whether or not JVM
 * assertions are enabled.
 */
package ru.yandex.searchlib.util;

import androidx.annotation.Nullable;

/**
 * The library's own checks: a failed one throws AssertionError.
 */
public class Assert {

    private Assert() {
    }

    public static void assertNotNull(@Nullable Object object) {
        // Passes a null message; AssertionError's Object constructor then makes the message the
        // text "null".
        assertNotNull(null, object);
    }

    public static void assertNotNull(@Nullable String message, @Nullable Object object) {
        if (object == null) {
            throw new AssertionError(message);
        }
    }

    public static void fail(@Nullable String message) {
        throw new AssertionError(message);
    }
}
