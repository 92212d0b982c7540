/*
 * Base for factories that build one InformerDataProvider per context. It holds the shared
 * TrendRetriever, fixed at construction, so every provider a subclass creates uses the same trend
 * cache and listeners.
 */
package ru.yandex.searchlib.notification;

import android.content.Context;
import androidx.annotation.NonNull;

public abstract class BaseInformerDataProviderFactory {

    @NonNull
    private final TrendRetriever mTrendRetriever;

    protected BaseInformerDataProviderFactory(@NonNull TrendRetriever trendRetriever) {
        mTrendRetriever = trendRetriever;
    }

    @NonNull
    protected TrendRetriever getTrendRetriever() {
        return mTrendRetriever;
    }

    @NonNull
    public abstract InformerDataProvider create(@NonNull Context context);
}
