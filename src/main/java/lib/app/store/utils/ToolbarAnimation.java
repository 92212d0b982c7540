/*
 * Slides a Toolbar up out of view and back down by animating a progress value from 0 to 1 with an
 * ObjectAnimator. setVisible starts the animation, and the animator drives setAnimation through
 * the "Animation" property. setAnimation turns the progress into a vertical translation and
 * reports it to an optional listener.
 */
package lib.app.store.utils;

import android.animation.ObjectAnimator;
import androidx.appcompat.widget.Toolbar;
import android.view.animation.AccelerateInterpolator;

public class ToolbarAnimation {
    private Toolbar mToolbar;
    private ObjectAnimator mAnimator;
    /**
     * Current progress, where 1 is fully shown and 0 is moved up by the toolbar's full height; the
     * animator reads it through getAnimation as its starting point.
     */
    private float mValue;
    private boolean mIsVisible = true;
    private OnAnimateListener mOnAnimateListener;

    public interface OnAnimateListener {
        void onAnimate(float progress);
    }

    public ToolbarAnimation(Toolbar toolbar) {
        mToolbar = toolbar;
        mValue = 1f;
    }

    public void setVisible(boolean isVisible) {
        if (mToolbar != null) {
            float end;

            mIsVisible = isVisible;
            if (isVisible) {
                end = 1f;
            } else {
                end = 0f;
            }

            // The animator is built once and reused. Cancelling stops a slide that is still
            // running, and with a single target value the new run starts from the current
            // progress, so reversing mid-slide does not jump.
            if (mAnimator == null) {
                mAnimator = ObjectAnimator.ofFloat(this, "Animation", end);
            } else {
                mAnimator.cancel();
                mAnimator.setFloatValues(end);
            }
            mAnimator.setInterpolator(new AccelerateInterpolator());
            mAnimator.setDuration(200);
            mAnimator.start();
        }
    }

    public float getAnimation() {
        return mValue;
    }

    public void setAnimation(float value) {
        mValue = value;
        mToolbar.getContext();
        float translate = -mToolbar.getHeight();
        mToolbar.setTranslationY(setAnimationValue(value, translate, 0f));
        if (mOnAnimateListener != null)
            mOnAnimateListener.onAnimate(value);
    }

    /**
     * Linear interpolation from start to end; e.g. height 56 and value 0.5 gives (0 - -56) * 0.5 +
     * -56 = -28, half hidden.
     */
    private static float setAnimationValue(float value, float start, float end) {
        float translate = end - start;
        value = translate * value;
        return (value + start);
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setOnAnimateListener(OnAnimateListener onAnimateListener) {
        mOnAnimateListener = onAnimateListener;
    }
}
