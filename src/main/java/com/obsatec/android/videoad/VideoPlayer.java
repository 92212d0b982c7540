/*
 * Deprecated contract for a video player. It loads a path, plays, pauses, stops and seeks, reports
 * its position and duration, toggles its playback controls, and tells each registered
 * PlayerCallback about play, pause, resume, error and completion.
 */
package com.obsatec.android.videoad;

@Deprecated
public interface VideoPlayer {
    public interface PlayerCallback {
        void onPlay();
        void onPause();
        void onResume();
        void onError();
        void onCompleted();
    }

    void setVideoPath(String contentVideoUrl);
    void pause();
    void play();
    void stopPlayback();
    void seekTo(int millisecond);
    void disablePlaybackControls();
    void enablePlaybackControls();
    int getCurrentPosition();
    int getDuration();
    void addPlayerCallback(VideoPlayer.PlayerCallback playerCallback);
    void removePlayerCallback(VideoPlayer.PlayerCallback playerCallback);
}
