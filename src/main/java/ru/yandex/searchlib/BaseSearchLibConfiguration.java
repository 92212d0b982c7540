/*
 * Holds the settings a host app supplies to the library: the process-check flag, the JSON adapter
 * factory, the network executor provider, the UI config and an optional splash config. Values are
 * fixed at construction. Subclasses add their own settings and are built through a subclass of
 * BaseBuilder, whose build fills a default NetworkExecutorProvider and then calls
 * createConfiguration.
 */
package ru.yandex.searchlib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.yandex.searchlib.json.JsonAdapterFactory;
import ru.yandex.searchlib.network.NetworkExecutorProvider;

public abstract class BaseSearchLibConfiguration {
    private final boolean mCheckProcess;
    @NonNull
    private final JsonAdapterFactory mJsonAdapterFactory;
    @NonNull
    private final NetworkExecutorProvider mNetworkExecutorProvider;
    @NonNull
    private final UiConfig mUiConfig;
    @Nullable
    private final SplashConfig mSplashConfig;

    protected BaseSearchLibConfiguration(final boolean checkProcess,
                                         @NonNull final JsonAdapterFactory jsonAdapterFactory,
                                         @NonNull final NetworkExecutorProvider networkExecutorProvider,
                                         @NonNull final UiConfig uiConfig,
                                         @Nullable final SplashConfig splashConfig) {
        mCheckProcess = checkProcess;
        mJsonAdapterFactory = jsonAdapterFactory;
        mNetworkExecutorProvider = networkExecutorProvider;
        mUiConfig = uiConfig;
        mSplashConfig = splashConfig;
    }

    boolean shouldCheckProcess() {
        return mCheckProcess;
    }

    @NonNull
    JsonAdapterFactory getJsonAdapterFactory() {
        return mJsonAdapterFactory;
    }

    @NonNull
    NetworkExecutorProvider getNetworkExecutorProvider() {
        return mNetworkExecutorProvider;
    }

    @NonNull
    UiConfig getUiConfig() {
        return mUiConfig;
    }

    /**
     * Always null here; subclasses may override it to supply one.
     */
    @Nullable
    public LaunchIntentConfig getLaunchIntentConfig(){
        return null;
    }

    @Nullable
    public SplashConfig getSplashConfig(){
        return mSplashConfig;
    }

    /**
     * B is the concrete builder type, so chained setters return it without casts by the caller; C
     * is the configuration it makes. Fields are protected so createConfiguration can pass them to
     * the configuration constructor.
     */
    protected abstract static class BaseBuilder<B extends BaseBuilder, C extends BaseSearchLibConfiguration> {
        @Nullable
        protected JsonAdapterFactory mJsonAdapterFactory;
        @Nullable
        protected NetworkExecutorProvider mNetworkExecutorProvider;
        @Nullable
        protected UiConfig mUiConfig;
        @Nullable
        protected SplashConfig mSplashConfig;
        /**
         * Process checking stays on unless checkProcess(false) is called.
         */
        protected boolean mCheckProcess = true;

        @NonNull
        public B checkProcess(final boolean checkProcess) {
            mCheckProcess = checkProcess;
            //noinspection unchecked
            return (B) this;
        }

        @NonNull
        public B networkExecutorProvider(@NonNull final NetworkExecutorProvider networkExecutorProvider) {
            mNetworkExecutorProvider = networkExecutorProvider;
            //noinspection unchecked
            return (B) this;
        }

        @NonNull
        public B splashConfig(@NonNull final SplashConfig splashConfig) {
            mSplashConfig = splashConfig;
            //noinspection unchecked
            return (B) this;
        }

        @NonNull
        public C build() {
            // The default is stored on the builder itself, so later build calls reuse the same
            // provider instance.
            if (mNetworkExecutorProvider == null) {
                mNetworkExecutorProvider = new NetworkExecutorProvider();
            }
            return createConfiguration();
        }

        /**
         * Protected, unlike the public setters above, so code outside this package and its
         * subclasses cannot set the JSON factory.
         */
        @NonNull
        protected B jsonAdapterFactory(@NonNull final JsonAdapterFactory jsonAdapterFactory) {
            mJsonAdapterFactory = jsonAdapterFactory;
            //noinspection unchecked
            return (B) this;
        }

        /**
         * Likewise protected; createConfiguration receives whatever UI config was set, or null if
         * none was.
         */
        @NonNull
        protected B uiConfig(@NonNull final UiConfig uiConfig) {
            mUiConfig = uiConfig;
            //noinspection unchecked
            return (B) this;
        }

        @NonNull
        protected abstract C createConfiguration();
    }
}
