/*
 * Empty implementations of every ViewPropertyAnimatorListener callback, so a subclass overrides
 * only those it needs. The class is abstract, so it must be subclassed even when a subclass
 * overrides none of them.
 */
package com.obsatec.android.utils;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

/**
 * A view animation listener whose callbacks do nothing unless overridden.
 */
public abstract class OnSimpleAnimatorListener implements ViewPropertyAnimatorListener {

    @Override
    public void onAnimationStart(View view) {
    }

    @Override
    public void onAnimationEnd(View view) {
    }

    @Override
    public void onAnimationCancel(View view) {
    }
}
