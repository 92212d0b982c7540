/*
 * Tints a ProgressBar's indeterminate drawable, or clears that tint; nothing happens when that
 * drawable is null.
 */
package com.calvotor.common_lib.utils.extensions

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.widget.ProgressBar

fun ProgressBar.setTintColor(color: Int) {
    // BlendModeColorFilter exists from API 29, and older versions use the PorterDuff overload,
    // both with SRC_IN.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        indeterminateDrawable?.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_IN)
    } else indeterminateDrawable?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
}

fun ProgressBar.resetTintColor() = indeterminateDrawable?.clearColorFilter()
