/*
 * Holds an age in seconds and the list of trending queries, both fixed at construction.
 * TrendRetriever adds the age to the cache's insertion time to judge whether the trends are stale.
 */
package ru.yandex.searchlib.notification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.yandex.searchlib.network.Response;

/**
 * The trending queries and how long (seconds) they stay fresh.
 */
public class TrendResponse implements Response {

    private final long mAge;
    @NonNull
    private final List<String> mQueries;

    public TrendResponse(long age, @NonNull List<String> queries) {
        mAge = age;
        // The list is kept as given rather than copied.
        mQueries = queries;
    }

    public long getAge() {
        return mAge;
    }

    @NonNull
    public List<String> getQueries() {
        return mQueries;
    }

    @Nullable
    public String getFirstQuery() {
        // Returns null for an empty list, so callers need no bounds check.
        return mQueries.isEmpty() ? null : mQueries.get(0);
    }
}
