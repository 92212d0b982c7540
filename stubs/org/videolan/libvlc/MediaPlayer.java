/*
 * Stand-in for libVLC's MediaPlayer (org.videolan.libvlc): it keeps the media, the play state, the
 * time, the renderer and the video output it is given, tells its listener of each change, and
 * renders nothing (so no time passes in the media and its length stays unknown, 0).
 */
package org.videolan.libvlc;

public class MediaPlayer {
    private final IVLCVout mVout = new IVLCVout();
    private Media mMedia;
    private boolean mPlaying;
    private long mTime;
    private RendererItem mRenderer;
    private EventListener mListener;

    public static class Event {
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int TimeChanged = 0x10b;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setMedia(Media media) {
        mMedia = media;
        mTime = 0;
    }

    public Media getMedia() {
        return mMedia;
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public int setRenderer(RendererItem item) {
        mRenderer = item;
        return 0;
    }

    public void play() {
        mPlaying = true;
        fire(Event.Playing);
    }

    public void pause() {
        if (mPlaying) {
            mPlaying = false;
            fire(Event.Paused);
        }
    }

    public void stop() {
        mPlaying = false;
        mTime = 0;
        fire(Event.Stopped);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
        fire(Event.TimeChanged);
    }

    public long getLength() {
        return 0;
    }

    public void release() {
        mPlaying = false;
        mListener = null;
    }

    /**
     * Events reach the listener at once, on the caller's thread, from play, pause, stop and
     * setTime; libVLC delivers them later, from its own event loop, as playback changes.
     */
    private void fire(int type) {
        if (mListener != null) {
            mListener.onEvent(new Event(type));
        }
    }
}
