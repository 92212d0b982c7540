/*
 * Stand-in for IronSource's mediation SDK (com.ironsource.mediationsdk.IronSource), its rewarded
 * video ads: no ad network is reachable here, so no video is available unless a test's own call
 * makes one available; showing a video uses it up.
 */
package com.ironsource.mediationsdk;

public class IronSource {

    private static boolean sRewardedVideoAvailable;

    public static boolean isRewardedVideoAvailable() {
        return sRewardedVideoAvailable;
    }

    /**
     * Only clears availability; the real SDK plays the ad for that placement.
     */
    public static void showRewardedVideo(String placementName) {
        sRewardedVideoAvailable = false;
    }

    /** Only a test calls this: a video is loaded and ready to show. */
    public static void setRewardedVideoAvailable(boolean available) {
        sRewardedVideoAvailable = available;
    }
}
