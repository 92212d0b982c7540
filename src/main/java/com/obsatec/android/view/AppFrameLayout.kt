/*
 * Lets a caller change where focus moves next from this FrameLayout: the normal search runs first,
 * then the optional delegate can replace its result.
 */
package com.obsatec.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class AppFrameLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var focusSearchDelegate: FocusSearchDelegate? = null

    override fun focusSearch(direction: Int): View? {
        val res = super.focusSearch(direction)

        // With no delegate, the platform's choice, which may be null, is returned unchanged.
        return if (focusSearchDelegate != null) {
            focusSearchDelegate!!.focusSearch(direction, res)
        } else res

    }
}
