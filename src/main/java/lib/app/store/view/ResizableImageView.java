/*
 * ImageView that sizes its width from the measured height and the drawable's aspect ratio, using
 * FIT_CENTER for the drawing.
 */
package lib.app.store.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An image of the given height whose width follows the image's own proportions once it is there.
 */
public class ResizableImageView extends ImageView {

    public ResizableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // With no drawable, or one without intrinsic dimensions, the view falls back to normal
        // ImageView measuring.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The width is the height multiplied by the image's width-to-height ratio, in integer
        // arithmetic. For example, a height of 300 and a 200×100 image give 300 × 200 / 100 = 600.
        setMeasuredDimension(height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight(), height);
    }
}
