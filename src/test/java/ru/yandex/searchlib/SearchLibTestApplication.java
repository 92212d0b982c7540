/*
 * Swaps in an analytics tracker that records every hit, and resets the search library's static
 * instance before the program's onCreate starts the library again. The reset order matters: the
 * old instance's queued work is drained, then the field is cleared, then super.onCreate runs.
 * eventLabel looks hits up by the event keys that the program's hit builder writes.
 */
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
 * library afresh (as a new process would; Robolectric keeps statics between tests, so the program's
 * onCreate would find the library bound to an earlier test's application) and keeps the analytics
 * hits it sends.
 */
public class SearchLibTestApplication extends MediaGetApplication {

    /**
     * Hits are added from whatever thread sends them while a test iterates; this list's iterators
     * work on a snapshot and never throw ConcurrentModificationException.
     */
    public final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();

    private final Tracker tracker = new Tracker() {
        @Override
        public void send(Map<String, String> hit) {
            hits.add(hit);
        }
    };

    @Override
    public void onCreate() {
        try {
            Field impl = SearchLibCommon.class.getDeclaredField("sSearchLib");
            impl.setAccessible(true);
            // Null only before the first test in this JVM, when there is nothing to drain.
            if (impl.get(null) != null) {
                awaitLibraryWork();
                impl.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }

    /**
     * Lets the previous test's library work on the library's serial executor end first: a task
     * of the old instance would otherwise wait there for the new instance's clid registration,
     * which is queued behind it.
     */
    private static void awaitLibraryWork() {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this one runs only after every
        // task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            done.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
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
