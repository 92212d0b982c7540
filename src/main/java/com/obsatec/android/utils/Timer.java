/*
 * Runs execute repeatedly on the Handler's thread, reposting itself every interval milliseconds
 * while the running flag stays set.
 */
package com.obsatec.android.utils;

import android.os.Handler;

public abstract class Timer implements Runnable {
	private final Handler mHandler;
	private final int mInterval;
	private boolean mIsRunning;
	
	/**
	 * @param interval interval in milliseconds
	 */
	public Timer(int interval) {
		mIsRunning = false;
		mInterval = interval;
		// The no-argument Handler binds to the calling thread's Looper, so the constructor must
		// run on a thread that has one.
		mHandler = new Handler();
	}
	
	public void start() {
		mIsRunning = true;
		mHandler.post(this);
	}

	public void startDelayed() {
		mIsRunning = true;
		mHandler.postDelayed(this, mInterval);
	}
	
	public void stop() {
		mIsRunning = false;
		mHandler.removeCallbacks(this);
	}
	
	/**
	 * If stop is called during execute, the repost below still happens, and this flag check ends
	 * the loop on that next run.
	 */
	public void run() {
		if (mIsRunning) {
			execute();
			mHandler.postDelayed(this, mInterval);
		}
	}
	
	public abstract void execute();
}
