/*
 * Stand-in for libVLC's MediaPlayer (org.videolan.libvlc): it keeps the media and the play state
 * it is given and renders nothing.
 */
package org.videolan.libvlc;

public class MediaPlayer {
    private Media mMedia;
    private boolean mPlaying;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setMedia(Media media) {
        mMedia = media;
    }

    public Media getMedia() {
        return mMedia;
    }

    public void play() {
        mPlaying = true;
    }

    public void stop() {
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void release() {
        mPlaying = false;
    }
}
