/*
 * Base class that animates one float, mValue, with an ObjectAnimator and lets subclasses configure
 * the animator and react to start and end. animatorInit runs before every start, and subclasses
 * read mValue while the animation runs. Static helpers convert between a value and its fraction of
 * a range.
 */
package com.obsatec.android.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;

import com.obsatec.android.listener.SimpleAnimatorListener;

abstract public class FloatAnimation {
    protected ObjectAnimator mObjectAnimator;
    protected float mValue;
    private OnAnimationEndListener mOnAnimationEndListener;

    public FloatAnimation(float startValue, float stopValue) {
        mValue = startValue;
        // "Animation" binds to getAnimation()/setAnimation() by reflection
        mObjectAnimator = ObjectAnimator.ofFloat(this, "Animation", stopValue);
        // With only a stop value given, the start is read through getAnimation when the animator
        // starts, so it begins from the current mValue.
        mObjectAnimator.addListener(new SimpleAnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                FloatAnimation.this.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                FloatAnimation.this.onAnimationEnd();
                if (mOnAnimationEndListener != null) {
                    mOnAnimationEndListener.onEnd();
                }
            }
        });
    }


    public void start() {
        // Cancelling a running animation also fires onAnimationEnd, so the end hook and listener
        // run for the interrupted run.
        stop();
        animatorInit(mObjectAnimator);
        mObjectAnimator.start();
    }

    public void start(float start, float stop) {
        stop();
        animatorInit(mObjectAnimator);
        mObjectAnimator.setFloatValues(start, stop);
        mObjectAnimator.start();
    }

    public void stop() {
        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
        }
    }

    public float getAnimation() {
        return mValue;
    }

    public void setAnimation(float value) {
        mValue = value;
    }

    public void setOnAnimationEndListener(OnAnimationEndListener listener) {
        mOnAnimationEndListener = listener;
    }

    /**
     * Inverse of setAnimationValue: 15 between 10 and 20 gives 0.5. startValue and stopValue must
     * differ.
     */
    public static float getAnimationValue(float collapseAnimation, float startValue, float stopValue) {
        return (collapseAnimation - startValue)/(stopValue - startValue);
    }

    public static float normalizeAlpha(float alpha) {
        return (alpha < 0f) ? 0f : ((alpha > 1f) ? 1f : alpha);
    }

    /**
     * Linear interpolation: fraction 0.5 between 10 and 20 gives 15, and fractions outside 0..1
     * extrapolate.
     */
    public static float setAnimationValue(float fractionAnimation, float startValue, float stopValue) {
        return (stopValue - startValue) * fractionAnimation + startValue;
    }

    protected void onAnimationStart(){}
    protected void onAnimationEnd() {}

    abstract protected void animatorInit(ObjectAnimator objectAnimator);

    public interface OnAnimationEndListener {
        void onEnd();
    }
}
