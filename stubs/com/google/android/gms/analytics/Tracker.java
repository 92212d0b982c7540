/*
 * Stand-in for Google Analytics' Tracker (not served on Maven Central): takes the hits and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        // analytics is not sent from this build
    }
}
