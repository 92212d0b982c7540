/*
 * Stand-in for libVLC's Media (org.videolan.libvlc): it keeps the URI it was made for.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private final Uri mUri;

    public Media(LibVLC libVLC, Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    public void release() {
    }
}
