/*
 * Interface over libVLC's MediaPlayer with the calls the player service uses. It covers media
 * selection, playback control, seeking, renderer choice, surface attachment and release.
 */
package com.quararia.simplevlcplayer.contracts;

import android.view.SurfaceView;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.RendererItem;

/**
 * The player the service drives: libVLC's MediaPlayer, with its video output reduced to attaching
 * and detaching a surface.
 */
public interface VlcMediaPlayer {

    void setMedia(Media media);

    Media getMedia();

    void setEventListener(MediaPlayer.EventListener listener);

    void play();

    void pause();

    void stop();

    boolean isPlaying();

    long getTime();

    void setTime(long time);

    long getLength();

    /**
     * Plays on the renderer, or on this device when it is null.
     */
    int setRenderer(RendererItem item);

    /**
     * Video goes to the given SurfaceView until detachSurfaces is called.
     */
    void attachSurfaces(SurfaceView surfaceView);

    void detachSurfaces();

    /**
     * Frees the player; the interface offers no call to reopen it afterwards.
     */
    void release();
}
