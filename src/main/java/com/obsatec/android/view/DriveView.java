/*
 * Card for one storage location, showing an internal or external drive icon, a title, a free-space
 * summary and a button. Each constructor goes through init, which inflates the layout into this
 * view and caches the children before any setter can use them. Selection swaps the background
 * drawable, and animateButton flips the button vertically to match the selection.
 */
package com.obsatec.android.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.obsatec.android.R;
import com.obsatec.android.file.StorageOptions;
import com.obsatec.android.file.UriUtils;
import com.obsatec.android.utils.DriveHelper;

public class DriveView extends FrameLayout {
    private ImageView mImageView;
    private TextView mTextView;
    private TextView mSummaryTextView;
    private View mButton;

    public DriveView(Context context) {
        super(context);
        init(context);
    }

    public DriveView(Context context, AttributeSet set) {
        super(context, set);
        init(context);
    }

    public DriveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DriveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_drive, this);

        mImageView = findViewById(R.id.image_view);
        mTextView = findViewById(R.id.text_view);
        mSummaryTextView = findViewById(R.id.summary_text_view);
        mButton = findViewById(R.id.button);

        // Starts with the selected background; setSelected later switches between the two.
        setBackgroundResource(R.drawable.drive_bkgnd_selected);
    }

    /**
     * The internal flag alone picks the icon and title; the uri is used only to read the free
     * bytes.
     */
    public void setUri(Uri uri, boolean internal) {
        mImageView.setImageResource(internal
                ? R.drawable.ic_drive_internal
                : R.drawable.ic_drive_external);

        mTextView.setText(internal
                ? R.string.drive_internal_title
                : R.string.drive_external_storage);

        // StorageOptions.calculateSize turns the free byte count from UriUtils into display text,
        // which fills the summary template.
        mSummaryTextView.setText(getResources().getString(
                R.string.drive_summary,
                StorageOptions.calculateSize(getContext(), UriUtils.getDirAvailableBytes(getContext(), uri))));
    }

    public void setOnButtonClick(OnClickListener onButtonClick) {
        mButton.setOnClickListener(onButtonClick);
    }

    /**
     * GONE also removes the button from layout, so its space is freed.
     */
    public void setButtonVisible(boolean buttonVisible) {
        mButton.setVisibility(buttonVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Overridden without calling super, so the View's own selected state is not changed; only the
     * background shows selection.
     */
    @Override
    public void setSelected(boolean selected) {
        setBackgroundResource(selected
                ? R.drawable.drive_bkgnd_selected
                : R.drawable.drive_bkgnd_unselected);
    }

    public void animateButton(boolean selected) {
        // A Y scale of -1 turns the button upside down and 1 restores it, eased at both ends over
        // DriveHelper.ANIMATION_DURATION.
        ViewCompat.animate(mButton)
                .scaleY(selected ? -1 : 1)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(DriveHelper.ANIMATION_DURATION)
                .start();
    }
}
