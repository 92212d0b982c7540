/*
 * Stand-in for Play services' advertising id client
 * (com.google.android.gms.ads.identifier.AdvertisingIdClient): there are no Play services here,
 * so asking for the id fails as the real client does without them.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    /**
     * Always throws; the real client returns the id wherever Play services run.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services are not available");
    }

    public static final class Info {
        private final String mId;

        public Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
