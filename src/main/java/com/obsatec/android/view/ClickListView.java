/*
 * List view that treats a short tap on empty space outside every row as a click on the list
 * itself. A down event records its time only when it lands outside all visible children, and the
 * matching up event within 700 ms posts a call to the listener. Every touch event still goes on to
 * the normal list handling.
 */
package com.obsatec.android.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obsatec.android.utils.Utils;

public class ClickListView extends ListView {
	
	private OnClickListener mListener;
	private long mTouchTime = 0;
	
	public ClickListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickListView(Context context) {
		super(context);
	}

	public ClickListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Zero marks a touch on a row, so the up event below fires no click.
			mTouchTime = isTouchUnderVoid(ev) ? ev.getEventTime() : 0;
			break;
		case MotionEvent.ACTION_UP:
			// Example: a down at 1000 and an up at 1650 give 650 ms, which is under 700, so the
			// click fires.
			if (mTouchTime > 0 && ev.getEventTime() - mTouchTime < 700)
				defferedPerformClick();
			mTouchTime = 0;
			break;
		}		
		
		return super.onTouchEvent(ev);
	}

	/**
	 * Stored here instead of being passed to the superclass, so the View click handling never sees
	 * it and only the empty-tap path calls it.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		mListener = l;
	}
	
	private boolean isTouchUnderVoid(MotionEvent ev) {
		// Coordinates are rounded to whole pixels and compared with child bounds, which use this
		// view's coordinate space, as the event does.
		Point pt = new Point(Math.round(ev.getX()), Math.round(ev.getY()));
		Rect rect = new Rect();
		View v;
		for (int i = getFirstVisiblePosition(); i <= getLastVisiblePosition(); i++) {
			// child views are indexed relative to the first visible position
			if ((v = getChildAt(i - getFirstVisiblePosition())) != null) {
				rect.left = v.getLeft();
				rect.top = v.getTop();
				rect.right = v.getRight();
				rect.bottom = v.getBottom();
				
				// Touching any visible child counts as a row touch, so no click is recorded.
				if (Utils.ptInRect(pt, rect)) return false;
			}
		}
		
		return true;
	}
	
	private void defferedPerformClick() {
		// Posting delays the callback until the current touch event is done; the new Handler binds
		// to the calling thread's Looper.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null)
					mListener.onClick(ClickListView.this);
			}
		});
	}
}
