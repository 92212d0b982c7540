/*
 * Runnable that posts itself on construction, after the given delay or with none, to a Handler
 * bound to the constructing thread's Looper.
 */
package com.obsatec.android.utils;

import android.os.Handler;

public abstract class DeferredRunnable implements Runnable {

	private Handler mHandler;

	public DeferredRunnable(final long delay) { runDelayed(delay); }

	public DeferredRunnable() { runDelayed(0); }

    public void runDelayed(final long delay) {
        if(mHandler == null)
            mHandler = new Handler();

        mHandler.postDelayed(this, delay);
    }

}
