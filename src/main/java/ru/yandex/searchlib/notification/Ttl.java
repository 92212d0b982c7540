/*
 * Keeps each informer's time to live as it arrives in seconds, and hands it out in milliseconds.
 * An id that was never added, or was added only with null, counts as living forever. toMap returns
 * the stored map itself, so writes through it change later getTtl results.
 */
package ru.yandex.searchlib.notification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The informers' time to live, in seconds by informer id as the server sends it.
 */
public class Ttl {

    @NonNull
    private final Map<String, Long> mSeconds = new HashMap<>();

    public void add(@NonNull String id, @Nullable Long seconds) {
        // A null leaves any earlier value for the same id in place.
        if (seconds != null) {
            mSeconds.put(id, seconds);
        }
    }

    /**
     * @return the informer's time to live in milliseconds, Long.MAX_VALUE when it has none
     */
    public long getTtl(@NonNull String id) {
        final Long seconds = mSeconds.get(id);
        // For example, 600 seconds gives 600000 ms. TimeUnit caps an overflowing product at
        // Long.MAX_VALUE.
        return seconds == null ? Long.MAX_VALUE : TimeUnit.SECONDS.toMillis(seconds);
    }

    @NonNull
    public Map<String, Long> toMap() {
        return mSeconds;
    }
}
