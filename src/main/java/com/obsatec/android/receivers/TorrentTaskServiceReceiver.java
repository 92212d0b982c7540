/*
 * One shared instance holds the registered callbacks, and post hands a Bundle to each of them on
 * the main thread.
 */
package com.obsatec.android.receivers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the download services' change notices (a Bundle) to the screens that show their tasks.
 * Callbacks get them on the main thread: at once when posted there, else through its looper.
 */
public class TorrentTaskServiceReceiver {
    private static final TorrentTaskServiceReceiver sInstance = new TorrentTaskServiceReceiver();

    /**
     * Copy-on-write, so delivery walks a snapshot: a callback may register or unregister during
     * delivery without error, and the change applies from the next post.
     */
    private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onReceive(Bundle data);
    }

    public static TorrentTaskServiceReceiver getInstance() {
        return sInstance;
    }

    public void register(Callback callback) {
        // The same callback registered twice still gets each notice only once.
        callbacks.addIfAbsent(callback);
    }

    public void unregister(Callback callback) {
        callbacks.remove(callback);
    }

    public boolean isRegistered(Callback callback) {
        return callbacks.contains(callback);
    }

    public void post(Bundle data) {
        // On the main thread delivery finishes before post returns; from other threads it runs
        // later from the main looper's queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(data);
        } else {
            mainHandler.post(() -> deliver(data));
        }
    }

    private void deliver(Bundle data) {
        for (Callback callback : callbacks) {
            callback.onReceive(data);
        }
    }
}
