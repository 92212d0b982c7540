/*
 * Implements VlcMediaPlayer by extending libVLC's MediaPlayer. Playback calls such as play, pause,
 * setMedia and setRenderer come straight from the superclass. Only surface handling is added here,
 * through the player's video output.
 */
package com.quararia.simplevlcplayer.players;

import android.view.SurfaceView;

import com.quararia.simplevlcplayer.contracts.VlcMediaPlayer;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;

/**
 * VlcMediaPlayer over libVLC's MediaPlayer.
 */
public class VlcMediaPlayerImpl extends MediaPlayer implements VlcMediaPlayer {

    public VlcMediaPlayerImpl(LibVLC libVlc) {
        super(libVlc);
    }

    @Override
    public void attachSurfaces(SurfaceView surfaceView) {
        IVLCVout vout = getVLCVout();
        // The view has to be set before attachViews, which starts drawing on it.
        vout.setVideoView(surfaceView);
        vout.attachViews();
    }

    @Override
    public void detachSurfaces() {
        // Undoes attachSurfaces. It must be called before the surface view is destroyed.
        getVLCVout().detachViews();
    }
}
