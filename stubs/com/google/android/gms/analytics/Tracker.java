/*
 * Stand-in for Google Analytics' Tracker (not served on Maven Central): takes the screen names and
 * hits and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
        // analytics is not sent from this build
    }

    public void send(Map<String, String> hit) {
        // analytics is not sent from this build
    }
}
