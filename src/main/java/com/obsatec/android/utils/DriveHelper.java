/*
 * Lets the user switch between storage roots through a DriveView. The roots are loaded once in the
 * constructor, and the selected position mIndex decides what the DriveView shows. With a single
 * root, a click reports it to the OnChangeListener. With several roots, a click slides a popup
 * listing the other roots into the ancestor with id root_layout. Picking a row updates mIndex,
 * reports that root and slides the popup away, while setPath moves the selection silently.
 */
package com.obsatec.android.utils;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.obsatec.android.R;
import com.obsatec.android.file.UriUtils;
import com.obsatec.android.view.DriveView;

import java.util.ArrayList;

public class DriveHelper implements View.OnClickListener {
    public static int ANIMATION_DURATION = 250;

    public interface OnChangeListener {
        void onChange(Uri uri);
    }

    private ArrayList<Uri> mStorages;
    private DriveView mDriveView;
    private View mPopupView;
    /**
     * Stays -1 when the root list is empty, because setIndex then never accepts an index.
     */
    private int mIndex = -1;
    private OnChangeListener mOnChangeListener;
    private Context mContext;

    public DriveHelper (DriveView driveView, boolean fullSdPaths) {
        mDriveView = driveView;
        mContext = mDriveView.getContext();
        mStorages = UriUtils.getExtSdCardPaths(mContext, fullSdPaths);

        // Selects the first root at once. With an empty list setIndex changes nothing.
        setIndex(0);
        mDriveView.setOnClickListener(this);
    }

    /**
     * Out-of-range indexes, including -1, are ignored. The DriveView's button is shown only when
     * there is more than one root to pick from.
     */
    private void setIndex (int index) {
        if (index >= 0 && index < mStorages.size()) {
            mIndex = index;
            mDriveView.setUri(mStorages.get(mIndex), mIndex==0);
            mDriveView.setButtonVisible(mStorages.size() > 1);
        }
    }

    /**
     * Picks the root whose path scores highest with getCommonSymbolsCount, and a later root must
     * score strictly higher to win. For example, scores 4, 12, 12 select index 1. If every score
     * is 0, index stays -1, which setIndex ignores, so the current selection is kept. The listener
     * is not called.
     */
    public void setPath (Uri path) {
        int index = -1;
        int maxCount = 0;
        for (int i=0; i < mStorages.size(); i++) {
            Uri uri = mStorages.get(i);
            int count = PathDialogUtils.getCommonSymbolsCount(path.getPath(), uri.getPath());
            if (count > maxCount) {
                maxCount = count;
                index = i;
            }
        }
        if (mIndex != index)
            setIndex(index);
    }

    /**
     * Any exception, from the listener or from get(-1) when nothing is selected, is swallowed.
     */
    public void callOnChange() {
        if (mOnChangeListener!=null) try {
            mOnChangeListener.onChange(mStorages.get(mIndex));
        }
        catch (Throwable e){}
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        mOnChangeListener = onChangeListener;
    }

    /**
     * Returns false exactly when the uri's path equals a root's path, and true otherwise,
     * including for a null uri.
     */
    public boolean isLevelUp(Uri uri) {
        if (uri != null) {
            for (Uri item : mStorages) {
                if (item.getPath().equals(uri.getPath()))
                    return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int count = mStorages.size();
        switch (count) {
            // No roots means nothing to do, and a single root is reported directly without a
            // popup.
            case 0 : return;
            case 1 : {
                if (mOnChangeListener!=null) {
                    mOnChangeListener.onChange(mStorages.get(0));
                }
            } break;
            default:{
                setPopupMode(true);
            } break;
        }
    }

    private void setPopupMode(boolean v) {
        // Opening means mPopupView is non-null. It is cleared only when the close animation ends,
        // so an open request during that animation is ignored.
        if ((mPopupView != null) == v)
            return;

        final ViewGroup root = getRoot();
        // Without a root_layout ancestor nothing happens, not even the button animation.
        if (root == null)
            return;

        mDriveView.animateButton(mPopupView == null);

        if (mPopupView == null) {
            mPopupView = LayoutInflater.from(mContext).inflate(R.layout.drive_helper, null);
            // The header row reports the current root again and closes the popup.
            mPopupView.findViewById(R.id.button_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mOnChangeListener!=null) {
                            mOnChangeListener.onChange(mStorages.get(mIndex));
                        }
                        setPopupMode(false);
                    }
                    catch(Throwable e){}
                }
            });

            LinearLayout layout = (LinearLayout)mPopupView.findViewById(R.id.linear_layout);

            int buttonHeight = (int) mContext.getResources().getDimension(R.dimen.drive_button_height);
            int padding = Utils.DPtoPixels(mContext, 10);
            int lineSep = Utils.DPtoPixels(mContext, 1);
            // The background height h is capped at the root height minus 100dp.
            int maxHeight = root.getHeight() - Utils.DPtoPixels(mContext, 100);
            int h = padding;

            // Each root except the selected one gets a 1dp separator and a row. Rows past the cap
            // are still added, but only their separators grow h. At 3 px per dp with 150px rows,
            // three rows give h = 30 + 3 + 150 + 3 + 150 + 3 + 150 = 489.
            for (int i=0; i < mStorages.size(); i++) {
                if (i == mIndex)
                    continue;

                View line = new View(mContext);
                line.setBackgroundColor(0xFF9A9A9A);
                line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineSep));
                layout.addView(line);

                h += lineSep;

                final Uri uri = (i < mStorages.size())? mStorages.get(i) : mStorages.get(0);
                final int finalI = i;
                DriveView driveView = new DriveView(mContext);
                driveView.setUri(uri, (i==0));
                driveView.setButtonVisible(false);
                driveView.setSelected(i == mIndex);
                driveView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight));
                driveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setIndex(finalI);
                        if (mOnChangeListener!=null) {
                            mOnChangeListener.onChange(uri);
                        }
                        setPopupMode(false);
                    }
                });
                layout.addView(driveView);
                if ((h + buttonHeight) < maxHeight)
                    h += buttonHeight;
            }


            root.addView(mPopupView);
            final View bkgnd = mPopupView.findViewById(R.id.popup_bkgnd);
            // The background is sized after addView so it matches the computed h.
            bkgnd.getLayoutParams().height = h;


            // Taps around the list close the popup, and setClickable keeps them from reaching
            // views underneath.
            mPopupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setPopupMode(false);
                }
            });

            mPopupView.setClickable(true);

            bkgnd.setTranslationY(-h);
            ViewCompat.animate(bkgnd).translationY(0).
                    setInterpolator(new AccelerateDecelerateInterpolator()).
                    setDuration(ANIMATION_DURATION).
                    start();
        }
        else {
            final View bkgnd = mPopupView.findViewById(R.id.popup_bkgnd);
            // Slides up by its current height, and the view is removed and mPopupView cleared only
            // when the animation ends.
            ViewCompat.animate(bkgnd).translationY(-bkgnd.getHeight()).
                    setInterpolator(new AccelerateDecelerateInterpolator()).
                    setListener(new OnSimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(View view) {
                            if (mPopupView != null) {
                                mPopupView.setClickable(false);
                                mPopupView.setOnClickListener(null);
                                root.removeView(mPopupView);
                            }
                            mPopupView = null;
                        }
                    }). setDuration(ANIMATION_DURATION).start();
        }
    }

    /**
     * Returns the nearest ancestor ViewGroup with id root_layout, or null.
     */
    private ViewGroup getRoot() {
        ViewParent parent = mDriveView.getParent();
        while (parent != null) {
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup)parent;
                if (group.getId() == R.id.root_layout)
                    return group;
            }
            parent = parent.getParent();
        }
        return null;
    }
}
