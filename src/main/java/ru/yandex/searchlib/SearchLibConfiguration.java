/*
 * Configuration for the standalone library variant, which narrows the JSON adapter factory to the
 * standalone type. The nested builder requires a JSON adapter factory and a network executor
 * provider. It falls back to DefaultUiConfig when no UI config was set, then passes the collected
 * fields to the package-private constructor.
 */
package ru.yandex.searchlib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.yandex.searchlib.util.Assert;

import ru.yandex.searchlib.json.StandaloneJsonAdapterFactory;
import ru.yandex.searchlib.network.NetworkExecutorProvider;

public class SearchLibConfiguration extends BaseSearchLibConfiguration {

    SearchLibConfiguration(boolean checkProcess,
            @NonNull StandaloneJsonAdapterFactory jsonAdapterFactory,
            @NonNull NetworkExecutorProvider networkExecutorProvider, @NonNull UiConfig uiConfig,
            @Nullable SplashConfig splashConfig) {
        super(checkProcess, jsonAdapterFactory, networkExecutorProvider, uiConfig, splashConfig);
    }

    @NonNull
    @Override
    StandaloneJsonAdapterFactory getJsonAdapterFactory() {
        // The cast holds because this class's only constructor takes a
        // StandaloneJsonAdapterFactory and hands it to the base class.
        return (StandaloneJsonAdapterFactory) super.getJsonAdapterFactory();
    }


    public static class Builder extends BaseBuilder<Builder, SearchLibConfiguration> {

        @Override
        @NonNull
        protected SearchLibConfiguration createConfiguration() {
            // Both dependencies are asserted before construction. The UI config, by contrast, is
            // optional and is replaced by a default when absent.
            Assert.assertNotNull("JsonAdapterFactory must be provided", mJsonAdapterFactory);
            Assert.assertNotNull("NetworkExecutorProvider must be provided", mNetworkExecutorProvider);
            return new SearchLibConfiguration(mCheckProcess, (StandaloneJsonAdapterFactory) mJsonAdapterFactory,
                    mNetworkExecutorProvider, mUiConfig != null ? mUiConfig : new DefaultUiConfig()
            , mSplashConfig);
        }

        /**
         * Accepts only the standalone factory type, which createConfiguration later casts
         * mJsonAdapterFactory to.
         */
        @NonNull
        public Builder jsonAdapterFactory(
                @NonNull StandaloneJsonAdapterFactory jsonAdapterFactory) {
            return super.jsonAdapterFactory(jsonAdapterFactory);
        }

        @Override
        @NonNull
        public Builder uiConfig(@NonNull UiConfig uiConfig) {
            return super.uiConfig(uiConfig);
        }
    }
}
