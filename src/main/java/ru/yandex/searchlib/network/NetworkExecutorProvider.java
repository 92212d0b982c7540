/*
 * Starts every executor builder with a 30-second timeout. Callers finish the builder with build(),
 * as TrendRetriever does, and a subclass can override create to change the defaults.
 */
package ru.yandex.searchlib.network;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

/**
 * Makes the builders of the library's HTTP executors; a host may give its own to the
 * configuration (other timeouts, interceptors).
 */
public class NetworkExecutorProvider {

    /**
     * 30 seconds is 30000 milliseconds; the cast to int keeps that value exactly.
     */
    private static final int TIMEOUT = (int) TimeUnit.SECONDS.toMillis(30);

    /**
     * The builder is raw: the caller's declared executor type gives its response type.
     */
    @NonNull
    @SuppressWarnings("rawtypes")
    public HttpRequestExecutor.Builder create() {
        return HttpRequestExecutor.builder().timeout(TIMEOUT);
    }
}
