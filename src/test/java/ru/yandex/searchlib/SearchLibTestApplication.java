package ru.yandex.searchlib;

import android.os.AsyncTask;

import com.google.android.gms.analytics.Tracker;
import com.obsatec.android.MediaGetApplication;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The program's application for the search library's tests: each test's application starts the
 * library afresh (as a new process would; Robolectric keeps statics between tests) and keeps the
 * analytics hits it sends.
 */
public class SearchLibTestApplication extends MediaGetApplication {

    public final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();

    private final Tracker tracker = new Tracker() {
        @Override
        public void send(Map<String, String> hit) {
            hits.add(hit);
        }
    };

    @Override
    public void onCreate() {
        // The previous test's library work on its serial executor (the clid registration's
        // executor) ends first, with the previous library: once the new library is set, such work
        // would wait for the new registration, queued behind it on the same executor.
        final CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        try {
            if (!drained.await(60, TimeUnit.SECONDS)) {
                throw new AssertionError("the previous test's library work did not end");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        try {
            Field impl = SearchLibCommon.class.getDeclaredField("sSearchLib");
            impl.setAccessible(true);
            impl.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }

    @Override
    public synchronized Tracker getDefaultTracker() {
        return tracker;
    }

    /** @return the label of the first searchlib event hit of that name, null when none came */
    public String eventLabel(String eventName) {
        for (Map<String, String> hit : hits) {
            if ("searchlib".equals(hit.get("&ec")) && eventName.equals(hit.get("&ea"))) {
                return hit.get("&el");
            }
        }
        return null;
    }
}
