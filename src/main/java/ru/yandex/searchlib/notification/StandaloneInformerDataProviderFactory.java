/*
 * Creates a StandaloneInformerDataProvider for a given context, wiring in the shared preferences
 * wrapper, JSON cache and adapter factory held here, plus the trend retriever kept by the base
 * factory.
 */
package ru.yandex.searchlib.notification;

import android.content.Context;
import androidx.annotation.NonNull;

import ru.yandex.searchlib.cache.JsonCache;
import ru.yandex.searchlib.json.StandaloneJsonAdapterFactory;
import ru.yandex.searchlib.preferences.LocalPreferencesHelper;

public class StandaloneInformerDataProviderFactory extends BaseInformerDataProviderFactory {

    @NonNull
    private final NotificationPreferencesWrapper mNotificationPreferences;

    @NonNull
    private final LocalPreferencesHelper mLocalPreferencesHelper;

    @NonNull
    private final JsonCache mJsonCache;

    @NonNull
    private final StandaloneJsonAdapterFactory mJsonAdapterFactory;

    public StandaloneInformerDataProviderFactory(
            @NonNull final TrendRetriever trendRetriever,
            @NonNull final NotificationPreferencesWrapper notificationPreferences,
            @NonNull final LocalPreferencesHelper localPreferencesHelper,
            @NonNull final JsonCache jsonCache,
            @NonNull final StandaloneJsonAdapterFactory jsonAdapterFactory
    ) {
        super(trendRetriever);
        mNotificationPreferences = notificationPreferences;
        mLocalPreferencesHelper = localPreferencesHelper;
        mJsonCache = jsonCache;
        mJsonAdapterFactory = jsonAdapterFactory;
    }

    @NonNull
    @Override
    public InformerDataProvider create(@NonNull Context context) {
        // Each call returns a new provider, so the informer data one provider loaded is not shared
        // with another. Local preferences are opened on every call to get the
        // InformersDataPreferences.
        return new StandaloneInformerDataProvider(context, getTrendRetriever(), mNotificationPreferences,
                mLocalPreferencesHelper.openPreferences().getInformersDataPreferences(), mJsonCache,
                mJsonAdapterFactory);
    }
}
