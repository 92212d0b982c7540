/*
 * Extensions that work on an Activity's window and fragments. They read or change the decor view's
 * system UI flags, status bar colour and soft input mode, and they look up the root content view,
 * the visible fragment and the navigation controller. Every member returns early or yields null
 * when the window or the needed fragment host is absent.
 */
package com.calvotor.common_lib.utils.extensions

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.obsatec.android.R

fun Activity.enumerateSubviews(listener: OnViewEnumerateListener) {
	window?.decorView?.enumerateSubviews(listener)
}

@Suppress("unused")
val Activity.visibleFragment: Fragment?
	get() = (this as? AppCompatActivity)?.supportFragmentManager?.fragments?.find { it.isVisible }

fun Activity.findRootView(): View? {
	// Takes the first child of the standard content frame, which is the view set as the activity's
	// layout.
	return (window?.decorView?.findViewById(android.R.id.content) as? ViewGroup)?.getChildAt(0)
}

fun Activity.setFullScreen(value: Boolean, isAdjustResize: Boolean? = null) {
	val window = this.window ?: return
	var newValue = value
	// Asking for adjust-resize always cancels full-screen layout, so value=true with
	// isAdjustResize=true lays out normally.
	if (isAdjustResize == true && newValue) {
		newValue = false
	}
	// Only the layout-fullscreen bit is set or cleared, and every other system UI flag already on
	// the decor view is kept.
	val flags = with(window.decorView.systemUiVisibility) {
		if (newValue) { (this or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) } else { (this and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.inv()) }
	}
	window.decorView.systemUiVisibility = flags
	val rootView = this.findRootView()
	if (rootView != null && !newValue) {
		// The layout request is posted so that it runs after the flag change takes effect.
		rootView.post { rootView.requestLayout() }
	}
	if (newValue) {
		window.statusBarColor = this.resources.getColor(R.color.transparent)
	}
	// A null isAdjustResize leaves the current soft input mode untouched.
	if (isAdjustResize != null) {
		if (isAdjustResize) {
			@Suppress("DEPRECATION")
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
		} else {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
		}
	}
}

fun Activity.setStatusBarLight(value: Boolean) {
	val window = this.window ?: return
	val flags = with(window.decorView.systemUiVisibility) {
		if (value) { (this or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) } else { (this and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()) }
	}
	window.decorView.systemUiVisibility = flags
}

@Suppress("unused")
val Activity.isStatusBarLight: Boolean?
	get() = window?.let { window -> (window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0 }

fun Activity.setStatusBarColor(@ColorInt color: Int) {
	window?.statusBarColor = color
}

val Activity.navController: NavController?
	get() {
		if (this !is FragmentActivity) return null
		// Uses the first NavHostFragment among the top-level fragments, so a nested host is not
		// found.
		return supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().firstOrNull()?.navController
	}
