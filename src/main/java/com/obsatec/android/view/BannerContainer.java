/*
 * Frame layout that reports each size change to one optional listener after the framework's own
 * handling.
 */
package com.obsatec.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerContainer extends FrameLayout {
    
    public interface OnSizeChangeListener {
        void onChange(int w, int h);
    }

    /**
     * Only one listener is held; setting another replaces it, and null turns reporting off.
     */
    private OnSizeChangeListener mListener = null;
    
    public BannerContainer(Context context) {
        super(context);
    }

    public BannerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        mListener = listener;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The super call runs first, so the listener gets the new width and height; the old size
        // is not passed on.
        super.onSizeChanged(w, h, oldw, oldh);
        
        if (mListener != null) mListener.onChange(w, h);
    }
}
