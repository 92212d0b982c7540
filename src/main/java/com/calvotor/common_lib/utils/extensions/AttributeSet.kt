/*
 * Reads a single string or drawable attribute from an optional AttributeSet. Each function returns
 * null when the set or the context is missing, or when the read throws.
 */
package com.calvotor.common_lib.utils.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.StyleableRes

fun AttributeSet?.stringOrNull(context: Context?, @StyleableRes id: Int): String? {
	return if (this != null) {
		// The styled array holds only the requested id, so its value sits at index 0.
		context?.obtainStyledAttributes(this, intArrayOf(id))?.run {
			try {
				val res = getString(0)
				recycle()
				res
			} catch (_: Throwable) {
				null
			}
		}
	} else {
		null
	}
}

fun AttributeSet?.drawableOrNull(context: Context?, @StyleableRes id: Int): Drawable? {
	return if (this != null) {
		context?.obtainStyledAttributes(this, intArrayOf(id))?.run {
			try {
				val res = getDrawable(0)
				recycle()
				res
			} catch (_: Throwable) {
				null
			}
		}
	} else {
		null
	}
}
