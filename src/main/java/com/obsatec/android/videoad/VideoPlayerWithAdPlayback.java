/*
 * Deprecated RelativeLayout that tracks a content video across ad breaks. After inflation it finds
 * the video player and the ad UI container by id from its root view and registers a player
 * callback. Pausing for an ad saves the position and stops playback. Resuming reloads the stored
 * content URL, enables the controls, seeks to the saved position and plays. setContentVideoPath
 * must be called first, or resume does nothing. If the player reports completion while no ad is
 * displayed, the content-complete listener is notified.
 */
package com.obsatec.android.videoad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obsatec.android.R;

@Deprecated
public class VideoPlayerWithAdPlayback extends RelativeLayout {

    private VideoPlayer mVideoPlayer;
    /**
     * Holds the value from getCurrentPosition; it is 0 until the first save.
     */
    private int mSavedContentVideoPosition;
    private OnContentCompleteListener mOnContentCompleteListener;

    /**
     * Content completion reaches the listener only while this is false.
     */
    private boolean mIsAdDisplayed;
    private ViewGroup mAdUiContainer;

    private String mContentVideoUrl;

    public void setIClose(VideoPlayerController.IClose iClose) {
        this.iClose = iClose;
    }

    private VideoPlayerController.IClose iClose;

    public VideoPlayerWithAdPlayback(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoPlayerWithAdPlayback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerWithAdPlayback(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs here so the child views declared in XML exist when init looks them up by id.
        init();
    }

    private void init() {
        mIsAdDisplayed = false;
        mSavedContentVideoPosition = 0;

        // The view with id videoPlayer must implement VideoPlayer, or this cast throws
        // ClassCastException. If no such view exists, the addPlayerCallback call below throws
        // NullPointerException.
        mVideoPlayer = (VideoPlayer) getRootView().findViewById(R.id.videoPlayer);
        mAdUiContainer = (ViewGroup) getRootView().findViewById(R.id.adUiContainer);

        mVideoPlayer.addPlayerCallback(new VideoPlayer.PlayerCallback() {
            @Override
            public void onPlay() {
                if (mIsAdDisplayed) {

                }
            }

            @Override
            public void onPause() {
                if (mIsAdDisplayed) {

                }
            }

            @Override
            public void onResume() {
                if (mIsAdDisplayed) {

                }
            }

            @Override
            public void onError() {
                if (mIsAdDisplayed) {

                }
            }

            @Override
            public void onCompleted() {
                // The null check lets completion arrive before any listener is registered.
                if (!mIsAdDisplayed && mOnContentCompleteListener != null) {
                    mOnContentCompleteListener.onContentComplete();
                }
            }
        });


    }

    public void setOnContentCompleteListener(OnContentCompleteListener listener) {
        mOnContentCompleteListener = listener;
    }

    public void setContentVideoPath(String url){
        mContentVideoUrl = url;
    }

    public void savePosition(){
        // For example, if the player is at 42000 when this is called, a later restorePosition
        // seeks back to 42000.
        mSavedContentVideoPosition = mVideoPlayer.getCurrentPosition();
    }

    public void restorePosition(){
        mVideoPlayer.seekTo(mSavedContentVideoPosition);
    }

    /**
     * Pauses the content video for ad playback.
     */
    public void pauseContentForAdPlayback() {
        savePosition();
        mVideoPlayer.stopPlayback();

    }


    /**
     * Resumes the content video where it left off.
     */
    public void resumeContentAfterAdPlayback() {
        // With a null or empty URL the call does nothing, and the ad flag keeps its current value.
        if (mContentVideoUrl != null && !mContentVideoUrl.isEmpty()) {
            mIsAdDisplayed = false;
            mVideoPlayer.setVideoPath(mContentVideoUrl );
            mVideoPlayer.enablePlaybackControls();
            // The seek runs after setVideoPath so it applies to the newly loaded source, not the
            // one that was there before.
            restorePosition();
            mVideoPlayer.play();
        }
    }

    public ViewGroup getAdUiContainer() {
        return mAdUiContainer;
    }

    public interface OnContentCompleteListener {
        void onContentComplete();
    }
}
