/*
 * Deprecated helper that attaches itself to a VideoPlayerWithAdPlayback. Its constructor registers
 * it as that view's content-complete listener, though the callback does nothing. Setting the
 * content URL and saving or restoring the position are passed straight to the view.
 */
package com.obsatec.android.videoad;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

@Deprecated
public class VideoPlayerController implements VideoPlayerWithAdPlayback.OnContentCompleteListener {

    public interface IClose {
        void closeActivity();
    }

    public interface IisLoaded {
        void showPlayer();
    }

    private boolean mIsAdPlaying;
    private IClose iClose;
    private VideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback;
    private View mPlayPauseToggle;

    public VideoPlayerController(Context context, VideoPlayerWithAdPlayback videoPlayerWithAdPlayback,
                                 View playPauseToggle,IClose iClose) {
        this.iClose = iClose;
        this.mVideoPlayerWithAdPlayback = videoPlayerWithAdPlayback;
        this.mPlayPauseToggle = playPauseToggle;

        mVideoPlayerWithAdPlayback.setOnContentCompleteListener(this);
        mIsAdPlaying = false;
    }

    /**
     * Consumes ACTION_DOWN before the toggle sees it, so the toggle never registers the press a
     * click needs. Other actions return false and fall through.
     */
    private void setPlayPauseOnAdTouch() {
        mPlayPauseToggle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return motionEvent.getAction() == MotionEvent.ACTION_DOWN;
            }
        });
    }

    /**
     * Clearing the listener gives the toggle its normal touch handling back.
     */
    private void removePlayPauseOnAdTouch() {
        mPlayPauseToggle.setOnTouchListener(null);
    }


    @Override
    public void onContentComplete() {
    }

    public void setContentVideo(String url) {
        mVideoPlayerWithAdPlayback.setContentVideoPath(url);
    }

    /**
     * The view keeps a single saved position, so each save replaces the one before it.
     */
    public void savePosition(){
        mVideoPlayerWithAdPlayback.savePosition();
    }

    public void restorePosition(){
        mVideoPlayerWithAdPlayback.restorePosition();
    }
}
