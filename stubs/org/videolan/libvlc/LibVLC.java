/*
 * Stand-in for libVLC's LibVLC (org.videolan.libvlc), whose native library no registry serves.
 * libVLC is a renderer; this instance only lets the player's code run.
 */
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {

    public LibVLC(Context context) {
    }

    public void release() {
    }
}
