/*
 * Hides and shows the system bars through the anchor view's system UI flags, and tracks whether
 * they are visible. hide and show change the flags and update the state. After setup, the system's
 * own visibility callbacks, such as the user swiping the bars back, update the same state.
 * setVisible reports only real changes to the listener, so one transition is reported once even
 * though both paths see it.
 */
package lib.app.store.utils;

import android.app.Activity;
import android.view.View;

/**
 * Shows and hides the system bars over an activity's content view (the anchor view), and tells a
 * listener when they come and go, also when the user brings them back.
 */
public class SystemUiHider {
    /**
     * FULLSCREEN hides the status bar, and LOW_PROFILE dims the remaining system bars.
     */
    private static final int HIDDEN_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;

    private final View mAnchorView;
    /**
     * Starts as true, on the assumption that the bars are showing when the object is created.
     */
    private boolean mVisible = true;
    private OnVisibilityChangeListener mOnVisibilityChangeListener;

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    /**
     * No flags are known: the bars are hidden the one way above.
     */
    public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
        return new SystemUiHider(anchorView);
    }

    private SystemUiHider(View anchorView) {
        mAnchorView = anchorView;
    }

    public void setup() {
        mAnchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Only the FULLSCREEN bit decides visibility. The LOW_PROFILE bit alone does not
                // count as hidden.
                setVisible((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0);
            }
        });
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        mOnVisibilityChangeListener = listener;
    }

    public void hide() {
        mAnchorView.setSystemUiVisibility(HIDDEN_FLAGS);
        setVisible(false);
    }

    public void show() {
        mAnchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        setVisible(true);
    }

    public void toggle() {
        if (mVisible)
            hide();
        else
            show();
    }

    private void setVisible(boolean visible) {
        // Repeats are dropped, so a hide followed by the system's matching callback notifies the
        // listener only once.
        if (visible == mVisible)
            return;
        mVisible = visible;
        if (mOnVisibilityChangeListener != null)
            mOnVisibilityChangeListener.onVisibilityChange(visible);
    }
}
