/*
 * Image view that clips its drawing to a rounded rectangle, or to a fully rounded shape when the
 * radius is CIRCLE_CONTENT, the default. The clip path is cached with the size it was built for
 * and rebuilt in onDraw when the size changes or when a new image or radius clears it. Content is
 * center-cropped so it fills the clipped area.
 */
package com.obsatec.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedImageView extends AppCompatImageView {
    /**
     * A marker value; updateClipPath treats any negative radius as half the shorter side.
     */
    public static final int CIRCLE_CONTENT = -1;
    private Path clipPath;
    private int clipWidth, clipHeight;

    private int cornerRadius = CIRCLE_CONTENT;

    public RoundedImageView(Context context) {
        super(context);
        init(null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Any error while building or applying the clip is swallowed, and the image then draws
            // unclipped.
            updateClipPath();
            if (clipPath != null)
                canvas.clipPath(clipPath);
        } catch (Throwable tr) {

        }

        super.onDraw(canvas);
    }

    private void updateClipPath() {
        int width = getWidth(), height = getHeight();
        // Rebuilds only when the path was cleared or the size differs from the last build.
        if (clipPath == null
                || width != clipWidth
                || height != clipHeight) {

            clipWidth = width;
            clipHeight = height;

           int round = cornerRadius;
            // Example: 200 by 120 gives a radius of 60, so the short ends become full semicircles;
            // a square gives a circle.
            if (round < 0)
                round = Math.min(width, height) / 2;

            clipPath = new Path();
            clipPath.addRoundRect(new RectF(0, 0, width, height), round, round, Path.Direction.CW);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Clearing the path forces a rebuild on the next draw, as the other image setters also do.
        clipPath = null;
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(int resId) {
        clipPath = null;
        super.setImageResource(resId);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        clipPath = null;
        super.setImageDrawable(drawable);
    }

    public void setCornerRadius(int value) {
        clipPath = null;
        cornerRadius = value;
        // invalidate schedules onDraw, which rebuilds the path with the new radius.
        this.invalidate();
    }
}
