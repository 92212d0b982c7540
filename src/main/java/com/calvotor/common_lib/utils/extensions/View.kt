/*
 * Extension helpers for Android views. The padding and margin setters convert dp values through
 * context.dp or take raw pixels, and keep the current value for any side passed as null. Other
 * helpers toggle visibility, set shadow colour and walk the view tree. The recursive walks visit
 * every child before the view itself, so a listener sees the deepest views first.
 */
package com.calvotor.common_lib.utils.extensions

import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

public fun View.setPaddingDp(
    paddingLeft: Int? = null,
    paddingTop: Int? = null,
    paddingRight: Int? = null,
    paddingBottom: Int? = null,
) {
    // Only sides that are given go through context.dp; a null side keeps its existing value, which
    // is already in pixels.
    val newPaddingLeft = paddingLeft?.let { context.dp(it) } ?: this.paddingLeft
    val newPaddingTop = paddingTop?.let { context.dp(it) } ?: this.paddingTop
    val newPaddingRight = paddingRight?.let { context.dp(it) } ?: this.paddingRight
    val newPaddingBottom = paddingBottom?.let { context.dp(it) } ?: this.paddingBottom

    setPadding(
        newPaddingLeft, newPaddingTop, newPaddingRight, newPaddingBottom
    )
}

public fun View.setPaddingPx(
    paddingLeft: Int? = null,
    paddingTop: Int? = null,
    paddingRight: Int? = null,
    paddingBottom: Int? = null,
) {
    setPadding(
        paddingLeft ?: this.paddingLeft,
        paddingTop ?: this.paddingTop,
        paddingRight ?: this.paddingRight,
        paddingBottom ?: this.paddingBottom
    )
}

public fun View.setMarginsDp(
    marginLeft: Int? = null,
    marginTop: Int? = null,
    marginRight: Int? = null,
    marginBottom: Int? = null,
) {
    // If layoutParams is null or has no margins, for example plain ViewGroup.LayoutParams, the
    // call changes nothing.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    val newMarginLeft = marginLeft?.let { context.dp(it) } ?: params.leftMargin
    val newMarginTop = marginTop?.let { context.dp(it) } ?: params.topMargin
    val newMarginRight = marginRight?.let { context.dp(it) } ?: params.rightMargin
    val newMarginBottom = marginBottom?.let { context.dp(it) } ?: params.bottomMargin
    params.setMargins(
        newMarginLeft, newMarginTop, newMarginRight, newMarginBottom
    )
    // Assigning layoutParams again makes the view request a layout; editing params in place would
    // not re-measure it.
    layoutParams = params
}

public fun View.setMarginsPx(
    marginLeft: Int? = null,
    marginTop: Int? = null,
    marginRight: Int? = null,
    marginBottom: Int? = null,
) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(
        marginLeft ?: params.leftMargin,
        marginTop ?: params.topMargin,
        marginRight ?: params.rightMargin,
        marginBottom ?: params.bottomMargin,
    )
    layoutParams = params
}

public var View?.visible: Boolean
    get() = this?.visibility == View.VISIBLE
    set(value) {
        // Setting false gives GONE, so the view frees its space. On a null view the getter returns
        // false and the setter does nothing.
        this?.visibility = if (value) View.VISIBLE else View.GONE
    }

public var View?.invisible: Boolean
    get() = this?.visibility == View.INVISIBLE
    set(value) {
        // Setting false gives VISIBLE, so it also clears an earlier GONE.
        this?.visibility = if (value) View.INVISIBLE else View.VISIBLE
    }

public var View.elevationCompat: Float
    get() = elevation
    set(value) {
        elevation = value
    }

public var View.elevationColor: Int
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        outlineAmbientShadowColor
    } else {
        Color.BLACK
    }
    set(value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            outlineAmbientShadowColor = value
            outlineSpotShadowColor = value
        }
    }

/**
 * Any throw from the lookup, such as for a view with no fragment, gives null.
 */
public fun View.findFragmentSafety(): Fragment? = try {
    FragmentManager.findFragment<Fragment>(this)
} catch (_: Throwable) {
    null
}

/**
 * The walk is depth-first with children before their parent. A false result at any view stops the
 * whole walk and is passed up. If a child throws, the remaining siblings are skipped, but this
 * view still reaches the listener.
 */
public fun View.enumerateSubviews(listener: OnViewEnumerateListener): Boolean {
    if (this is ViewGroup) {
        try {
            for (index in 0 until childCount) {
                if (!getChildAt(index).enumerateSubviews(listener)) {
                    return false
                }
            }
        } catch (_: Throwable) {
            // errors while walking the children are ignored
        }
    }

    return listener.result(this)
}

public fun View.findSubview(listener: (View) -> Boolean): View? {
    if (this is ViewGroup) {
        try {
            for (i in 0 until childCount) {
                // The first match in deepest-first order is returned, so a matching child wins
                // over its matching parent.
                getChildAt(i).findSubview(listener)?.let { return it }
            }
        } catch (_: Throwable) {
            // errors while walking the children are ignored
        }
    }

    return if (listener(this)) this else null
}

/**
 * Only direct children are checked. x and y are in this view's own coordinates, since child bounds
 * are relative to their parent. The lowest index wins where children overlap.
 */
public fun View.findViewByCoordinates(x: Int, y: Int): View? {
    if (this is ViewGroup) {
        for (index in 0 until childCount) {
            val v = getChildAt(index)
            val rect = Rect(v.left, v.top, v.right, v.bottom)
            if (rect.contains(x, y)) {
                return v
            }
        }
    }

    return null
}

public val View.locationOnScreen: Point
    get() {
        val out = IntArray(2)
        getLocationOnScreen(out)
        // The array holds x then y, in screen pixels.
        return Point(out[0], out[1])
    }
