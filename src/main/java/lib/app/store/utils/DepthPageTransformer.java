/*
 * Page transformer for a ViewPager. A page moving left slides off normally. A page entering from
 * the right stays in place, fading in and growing from MIN_SCALE, as if it came from behind.
 */
package lib.app.store.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages slide out to the left and, going right, the next page grows out of the depth behind.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    public static void setToViewPager(ViewPager viewPager) {
        // The true reverses the drawing order, so the page on the left is drawn over the one
        // emerging beneath it.
        viewPager.setPageTransformer(true, new DepthPageTransformer());
    }

    @Override
    public void transformPage(View page, float position) {
        // Pages a full width or more away are made invisible.
        if (position <= -1 || position >= 1) {
            page.setAlpha(0);
        } else if (position <= 0) {
            // Between -1 and 0 the page is reset to normal and simply slides with the pager.
            // Without the reset it would keep the scale or fade set in the other branch.
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else {
            page.setAlpha(1 - position);
            // Cancels the pager's own slide, so the page stays centered while its neighbour moves
            // over it.
            page.setTranslationX(page.getWidth() * -position);
            // The scale runs from 1 at position 0 down to MIN_SCALE at 1. At 0.5, for example,
            // alpha is 0.5 and scale is 0.75 + 0.25 × 0.5 = 0.875.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
