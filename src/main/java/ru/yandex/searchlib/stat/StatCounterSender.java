/*
 * Keeps the Context given at construction as its only state.
 */
package ru.yandex.searchlib.stat;

import android.content.Context;
import androidx.annotation.NonNull;

/**
 * Sends the library's click counters; it holds the application it sends for.
 */
public class StatCounterSender {

    @NonNull
    private final Context mContext;

    public StatCounterSender(@NonNull Context context) {
        mContext = context;
    }
}
