/*
 * Simulates, for Robolectric tests, what the download service sees from outside: the active
 * network and the passing of time. setWifi replaces the shadowed active network. idle gives the
 * engine threads real time and then moves the main looper on by one second. await repeats idle
 * until a condition holds or a real-time limit passes.
 */
package com.obsatec.android.libtorrent;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the tests that drive the download service share: the network they see and the wait that
 * runs the service's one-second poll (and the screens' refresh) while the engine works.
 */
public final class Polls {

    private Polls() {
    }

    public static void setWifi(Context context, boolean on) {
        // Both choices report a connected network and only the type differs, so code that checks
        // for any connection stays online while a Wi-Fi check changes.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** One poll: a little real time for the engine, one second of the main looper's time. */
    public static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The limit counts wall-clock time, and each idle sleeps 100 ms, so a 30000 ms limit
        // allows at most about 300 polls. The condition is checked before the first idle, so one
        // that already holds returns without waiting.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertFalse("timed out", System.currentTimeMillis() > end);
            idle();
        }
    }
}
