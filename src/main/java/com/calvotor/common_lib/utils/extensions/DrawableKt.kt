/*
 * Applies a color filter through BlendModeColorFilter on API 29 and later, or the older PorterDuff
 * call below that.
 */
package com.calvotor.common_lib.utils.extensions

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build

fun Drawable.setColorFilterCompat(color: Int, mode: PorterDuff.Mode) {
    if (Build.VERSION.SDK_INT >= 29) {
        // Other modes map to the BlendMode with the same enum name, falling back to CLEAR when
        // none matches.
        colorFilter = BlendModeColorFilter(
            color,
            when (mode) {
                // PorterDuff's ADD and MULTIPLY are BlendMode's PLUS and MODULATE
                PorterDuff.Mode.ADD -> BlendMode.PLUS
                PorterDuff.Mode.MULTIPLY -> BlendMode.MODULATE
                else -> BlendMode.values().firstOrNull { it.name == mode.name } ?: BlendMode.CLEAR
            }
        )
    } else {
        setColorFilter(color, mode)
    }
}
