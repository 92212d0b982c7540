package ru.yandex.searchlib;

import androidx.annotation.NonNull;

/**
 * Receives exceptions the library reports.
 */
public interface ExceptionLogger {
    /**
     * Log an exception
     *
     * @param throwable the reported exception
     */
    void logException(@NonNull Throwable throwable);
}
