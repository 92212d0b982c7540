package ru.yandex.searchlib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import ru.yandex.searchlib.util.Utils;

/**
 * SearchLib public API
 *
 *      You should call {@link #init(Application, StatEventReporter)} in your Application.onCreate().
 */
public class SearchLib extends SearchLibCommon {

    @NonNull
    protected static SearchLibImpl impl() {
        return (SearchLibImpl) SearchLibCommon.impl();
    }

    /**
     * Initializes SearchLib with default configuration. Should be called in
     * {@link Application#onCreate()} method.
     *
     * @param application         current application
     * @param eventStatEventReporter reports events to Metrica
     *
     * @see #init(Application, StatEventReporter, SearchLibConfiguration)
     */
    @UiThread
    public static void init(@NonNull final Application application,
            @NonNull final StatEventReporter eventStatEventReporter) {
        // If the library is already initialized, this logs an error and does nothing. A second
        // reporter passed here is ignored.
        if (!SearchLibCommon.isInitialized()) {
            // The impl must be registered before init() and start() run, because both may reach it
            // through impl(). Registering it also releases threads waiting on the init latch.
            SearchLibCommon.init(new SearchLibImpl(application,
                    new SearchLibConfiguration.Builder().build(), null, null));
            impl().init();
            impl().start(eventStatEventReporter);
        }
    }

    /**
     * Initializes SearchLib. Should be called in
     * {@link Application#onCreate()} method.
     *
     * @param application         current application
     * @param eventStatEventReporter reports events to Metrica
     * @param configuration       configuration of library
     */
    @UiThread
    public static void init(@NonNull final Application application,
            @NonNull final StatEventReporter eventStatEventReporter,
            @NonNull final SearchLibConfiguration configuration) {
        // When process checking is on, calls from a non-main process return without initializing.
        // Any later impl() call in that process throws IllegalStateException.
        if (configuration.shouldCheckProcess()
                && !Utils.isMainProcess(application)) {
            return;
        }
        // Unlike the two-argument overload, this path honours the caller's configuration. The same
        // register, init, start order applies.
        if (!isInitialized()) {
            final SearchLibImpl searchLib = new SearchLibImpl(application, configuration, null, null);
            init(searchLib);
            searchLib.init();
            searchLib.start(eventStatEventReporter);
        }
    }

    /**
     * Sets exception logger if you want to log any silently swallowed exceptions to your
     * exception logger (for example crashlytics).
     *
     * @param exceptionLogger will report silently swallowed exceptions, for example crashlytics
     */
    @UiThread
    public static void setExceptionLogger(@NonNull final ExceptionLogger exceptionLogger) {
        SearchLibCommon.setExceptionLogger(exceptionLogger);
    }

    /**
     * Passes the install referrer intent to the library.
     *
     * @param intent install referrer intent
     */
    public static void onInstallReferrer(@NonNull final Intent intent) {
        SearchLibCommon.onInstallReferrer(intent);
    }

    /**
     * This method is obsolete and should not be used in new apps. Use
     * {@link #installBar()} instead.
     *
     * @param ignoredActivity this parameter is ignored.
     */
    @Deprecated
    @UiThread
    public static void showSplashScreen(@NonNull Context ignoredActivity) {
        installBar();
    }

    /**
     * Call to show Search Line.
     */
    public static void installBar() {
        SearchLibCommon.installBar();
    }

    public static boolean isBarEnabled() {
        return impl().isBarEnabled();
    }

    public static void enableBar(final boolean enable) {
        // -1 is passed as the second argument to enableBar.
        impl().enableBar(enable, -1);
    }

    /**
     * Another process of SearchLib could be started long time ago, so it
     * contains outdated library which is partially incompatible.
     *
     * @return true if incompatible SearchLib could be started soon.
     */
    public static boolean hasIncompatibleSearchLibInstances() {
        // This delegates to a check of other clidable apps. It does not look at this process.
        return impl().hasIncompatibleClidableApps();
    }
}
