/*
 * Shows a Snackbar on the root view of the Activity behind a Context.
 */
package com.calvotor.common_lib.utils

import android.app.Activity
import android.content.Context

import androidx.annotation.StringRes

import com.google.android.material.snackbar.Snackbar
import com.calvotor.common_lib.utils.extensions.findRootView

object SnackbarUtils {

    fun show(context: Context, @StringRes resId: Int, duration: Int = Snackbar.LENGTH_LONG) {
        // With a non-Activity context, or a null root view, the call silently does nothing.
        var activity = context as? Activity
        activity?.findRootView()?.also { rootView ->
            Snackbar.make(rootView, resId, duration).show()
        }
    }
}
