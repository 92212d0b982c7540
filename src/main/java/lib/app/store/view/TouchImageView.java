/*
 * ImageView that handles zoom and swipe gestures itself. Each touch event goes to a
 * ScaleGestureDetector, for pinch zoom, and to a GestureDetector, for double tap, panning and
 * flings. Both change the shared mScale through setZoom, which clamps it and resets the panning at
 * 1x. Panning moves the whole view through its translation. While zoomed, the parent is asked not
 * to intercept touches so panning is not taken over.
 */
package lib.app.store.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A full-screen image that pinch zooms (1x to 4x) and pans while zoomed; a double tap goes back
 * to 1x. Unzoomed, a quick vertical swipe is reported to the OnVerticalSwipeListener.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4;

    private float mScale = 1;
    private OnVerticalSwipeListener mOnVerticalSwipeListener;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public interface OnVerticalSwipeListener {
        void onSwipe(float velocity);
    }

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is relative to the previous scale event, so it is multiplied
                // into the current scale.
                setZoom(mScale * detector.getScaleFactor());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setZoom(1);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At 1x, scrolls are left unhandled.
                if (mScale <= 1)
                    return false;
                // The distances are from the last scroll position to the current one, so
                // subtracting them moves the view with the finger.
                setTranslationX(getTranslationX() - distanceX);
                setTranslationY(getTranslationY() - distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only counts at 1x, and only for a mainly vertical fling. The vertical speed must
                // be more than twice the horizontal one: a velocityX of 100 needs |velocityY|
                // above 200.
                if (mScale > 1 || Math.abs(velocityY) <= 2 * Math.abs(velocityX) || mOnVerticalSwipeListener == null)
                    return false;
                mOnVerticalSwipeListener.onSwipe(velocityY);
                return true;
            }
        });
    }

    public void setOnVerticalSwipeListener(OnVerticalSwipeListener listener) {
        mOnVerticalSwipeListener = listener;
    }

    private void setZoom(float scale) {
        // Clamped to the range 1 to MAX_SCALE, so a pinch can neither shrink the image below its
        // fitted size nor enlarge it more than four times.
        mScale = Math.max(1, Math.min(MAX_SCALE, scale));
        setScaleX(mScale);
        setScaleY(mScale);
        if (mScale == 1) {
            // At 1x any panning offset is dropped, so the image returns to its centered position.
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        boolean handled = mGestureDetector.onTouchEvent(event);
        // Asked again on every event while zoomed, so a parent such as a pager cannot take over
        // the pan.
        if (mScale > 1)
            getParent().requestDisallowInterceptTouchEvent(true);
        // Claiming ACTION_DOWN ensures the following events of the gesture are delivered here,
        // which the detectors need.
        return super.onTouchEvent(event) || handled || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
