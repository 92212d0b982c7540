/*
 * Builds a floating action button with a two-item menu inside a FrameLayout. The main button
 * toggles the menu, and the items call the listener to add a magnet link or a torrent file.
 * Opening rotates the main button 45 degrees and fades in the overlay, labels and scaled-up items.
 * Closing reverses this and removes their click handling. showFab and showFabWithoutAnimation
 * slide the main button below the bottom edge by its height plus 32dp plus the bottom margin of
 * buttons_layout, which setButtonsPadding reads and sets.
 */
package com.obsatec.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obsatec.android.MainActivity;
import com.obsatec.android.R;

public class FabHelper implements View.OnClickListener {
    private Context mContext;
    private View mOverlay;
    private FloatingActionButton mFab;
    private FloatingActionButton mFab2;
    private FloatingActionButton mFab3;
    private View mFabLayout2;
    private View mFabLayout3;
    private TextView mTextView2;
    private TextView mTextView3;
    /**
     * Decides whether a click on the main button opens or closes the menu.
     */
    private boolean mIsOpened = false;
    private int mDuration;
    private OvershootInterpolator mOvershootInterpolator;
    private AccelerateInterpolator mAccelerateInterpolator;
    private LinearInterpolator mLinearInterpolator;
    private OnClickListener mListener;

    public interface OnClickListener  {
        /**
         * Click on Download from file
         */
        void onAddTorrent();

        /**
         * Click on Download from magnet
         */
        void onAddMagnet();
    }

    public FabHelper(FrameLayout frameLayout, boolean hide, OnClickListener listener) {
        mListener = listener;
        mContext = frameLayout.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.fab_layout, null);
        // Added so the inflated layout fills the whole frame, letting the overlay cover
        // everything.
        frameLayout.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        mDuration = mContext.getResources().getInteger(R.integer.fab_animation_duration);

        mOverlay = view.findViewById(R.id.overlay);

        mFab = (FloatingActionButton) view.findViewById(R.id.fab);
        mFab2 = (FloatingActionButton) view.findViewById(R.id.fab2);
        mFab3 = (FloatingActionButton) view.findViewById(R.id.fab3);

        mFabLayout2 = view.findViewById(R.id.fab_layout2);
        mFabLayout3 = view.findViewById(R.id.fab_layout3);

        mTextView2 = (TextView)view.findViewById(R.id.text_view2);
        mTextView3 = (TextView)view.findViewById(R.id.text_view3);

        mFab.setOnClickListener(this);

        // Calls showFabWithoutAnimation(false) here, so the button is moved off screen when hide
        // is true and left in place otherwise.
        if (hide)
            showFabWithoutAnimation(!hide);
    }

    private void showMenu() {
        mIsOpened = true;

        animate(mFab, OvershootInterpolator.class).
                rotation(45f).
                start();

        animate(mOverlay, LinearInterpolator.class).
                alpha(1f).
                start();

        animate(mTextView2, LinearInterpolator.class).
                alpha(1f).
                start();
        animate(mTextView3, LinearInterpolator.class).
                alpha(1f).
                start();

        animate(mFab2, LinearInterpolator.class).
                scaleX(1.0f).scaleY(1.0f).
                alpha(1f).
                start();

        animate(mFab3, LinearInterpolator.class).
                scaleX(1.0f).scaleY(1.0f).
                alpha(1f).
                start();

        // Setting the listeners also makes these views clickable again, since setOnClickListener
        // turns clickability on.
        mOverlay.setOnClickListener(this);
        mFab2.setOnClickListener(this);
        mFab3.setOnClickListener(this);
        mFabLayout2.setOnClickListener(this);
        mFabLayout3.setOnClickListener(this);
    }

    private void hideMenu() {
        mIsOpened = false;

        animate(mFab, OvershootInterpolator.class).
                rotation(0f).
                start();

        animate(mOverlay, LinearInterpolator.class).
                alpha(0f).
                start();


        animate(mTextView2, LinearInterpolator.class).
                alpha(0f).
                start();
        animate(mTextView3, LinearInterpolator.class).
                alpha(0f).
                start();


        animate(mFab2, LinearInterpolator.class).
                scaleX(0.0f).scaleY(0.0f).
                alpha(0f).
                start();

        animate(mFab3, LinearInterpolator.class).
                scaleX(0.0f).scaleY(0.0f).
                alpha(0f).
                start();

        // Clearing listeners and clickability stops the invisible overlay and items from catching
        // taps.
        mOverlay.setOnClickListener(null);
        mOverlay.setClickable(false);

        mFab2.setOnClickListener(null);
        mFab2.setClickable(false);

        mFab3.setOnClickListener(null);
        mFab3.setClickable(false);

        mFabLayout2.setOnClickListener(null);
        mFabLayout2.setClickable(false);

        mFabLayout3.setOnClickListener(null);
        mFabLayout3.setClickable(false);
    }

    /**
     * Returns an animator with the shared duration and an interpolator chosen by class, each
     * created once and reused. Any class other than the overshoot or accelerate type gets the
     * linear one. The caller still has to call start().
     */
    private <T extends Interpolator> ViewPropertyAnimatorCompat animate(View view, Class<T> clazz) {
        Interpolator interpolator;
        if (clazz == OvershootInterpolator.class) {
            if (mOvershootInterpolator == null)
                mOvershootInterpolator = new OvershootInterpolator(4.00f);
            interpolator = mOvershootInterpolator;
        }
        else if (clazz == AccelerateInterpolator.class) {
            if (mAccelerateInterpolator == null) {
                mAccelerateInterpolator = new AccelerateInterpolator();
            }
            interpolator = mAccelerateInterpolator;
        }
        else {
            if (mLinearInterpolator == null) {
                mLinearInterpolator = new LinearInterpolator();
            }
            interpolator = mLinearInterpolator;
        }

        return ViewCompat.animate(view).
                setInterpolator(interpolator).
                setDuration(mDuration);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fab) {
            if (mIsOpened) {
                hideMenu();
            }
            else {
                showMenu();
            }
            // Any click on the main button also turns off delete mode when the host is
            // MainActivity.
            if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).setDeleteMode(false);
            }
        }
        else if (id == R.id.fab2 || id == R.id.fab_layout2) {
            mListener.onAddMagnet();
            hideMenu();
        }
        else if (id == R.id.fab3 || id == R.id.fab_layout3) {
            mListener.onAddTorrent();
            hideMenu();
        }
        else if (id == R.id.overlay) {
            hideMenu();
        }
    }

    /**
     * Uses the measured height, so the offset is correct only after layout. For example, a 168px
     * button at 3 px per dp with a 48px margin moves 168 + 96 + 48 = 312px.
     */
    public void showFab(boolean show) {
        int y_position = (show? 0 : mFab.getHeight() + Utils.DPtoPixels(mContext, 16*2) + setButtonsPadding(null));

        animate(mFab, AccelerateInterpolator.class).
                translationY(y_position).
                start();
    }

    public void showFabWithoutAnimation(boolean show) {
        // A fixed 64dp replaces the measured height, so the offset does not depend on layout
        // having happened.
        int dimenInPixels = Utils.DPtoPixels(mContext, 64) + Utils.DPtoPixels(mContext, 16*2);
        int y_position = (show? 0 : (dimenInPixels + setButtonsPadding(null)));

        animate(mFab, AccelerateInterpolator.class).
                translationY(y_position).
                start();
    }

    /**
     * Only an exact 0 counts as shown, so a button in mid-slide reads as hidden.
     */
    public boolean isShow() {
        return (mFab.getTranslationY() == 0);
    }

    /**
     * Walks up from the main button to buttons_layout, and returns 0 without changes if there is
     * no such ancestor or its params are not FrameLayout params. With null it only reads the
     * bottom margin. Otherwise it sets that margin and, if the button is hidden, moves it to the
     * new hidden offset at once.
     */
    public int setButtonsPadding(Integer lOrR) {
        View view = mFab;
        while (view.getId() != R.id.buttons_layout) {
            ViewParent vp = view.getParent();
            if (vp instanceof View) {
                view = (View) vp;
            }
            else {
                return 0;
            }
        }
        try {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (lOrR != null) {
                params.setMargins(0,0,0, lOrR);
                view.setLayoutParams(params);
                if (!isShow()) {
                    // The nested call with null reads back the margin just set.
                    int hide = mFab.getHeight() + Utils.DPtoPixels(mContext, 16 * 2) + setButtonsPadding(null);
                    mFab.setTranslationY(hide);
                }
            }

            return params.bottomMargin;
        }
        catch (Throwable e) {
            return 0;
        }
    }
}
