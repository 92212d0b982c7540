/*
 * Stand-in for libVLC's IVLCVout (org.videolan.libvlc), a player's video output: it keeps the view
 * it is given while attached; nothing is drawn.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

public class IVLCVout {
    private SurfaceView mVideoView;

    public void setVideoView(SurfaceView videoSurfaceView) {
        mVideoView = videoSurfaceView;
    }

    /**
     * Does nothing, whereas libVLC's attachViews binds the set view for drawing.
     */
    public void attachViews() {
    }

    public void detachViews() {
        mVideoView = null;
    }
}
