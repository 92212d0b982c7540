/*
 * Shows a non-cancelable progress fragment over a FragmentActivity and removes it again. Every
 * entry point is keyed on one fragment tag, so callers need not hold the instance.
 */
package com.obsatec.android.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.obsatec.android.R

/**
 * Companion helpers create and look up the dialog; the fragment is registered under the shared
 * "ProgressDialog" tag.
 */
public class ProgressDialog : DialogFragment() {
    companion object {
        private const val TAG = "ProgressDialog"

        public fun create(context: Context?): ProgressDialog? {
            // A null context or one that is not a FragmentActivity yields null, and nothing is
            // shown.
            val activity: FragmentActivity = context as? FragmentActivity ?: return null
            val dialog = ProgressDialog()
            // Not cancelable, so only hide() removes it.
            dialog.isCancelable = false
            // showNow commits the transaction at once, so a find right after this returns the
            // dialog.
            dialog.showNow(activity.supportFragmentManager, TAG)
            return dialog
        }

        public fun find(context: Context?): ProgressDialog? {
            val activity: FragmentActivity = context as? FragmentActivity ?: return null
            // A missing fragment gives null, and so does a fragment under the tag that is not a
            // ProgressDialog.
            return activity.supportFragmentManager.findFragmentByTag(TAG) as? ProgressDialog
        }

        @JvmStatic
        public fun showIfNeed(context: Context?) {
            // Skips creation when a dialog with the tag is already attached, so repeated calls
            // show one dialog.
            if (find(context) == null) create(context)
        }

        @JvmStatic
        public fun hide(context: Context?) {
            // Does nothing when no dialog is attached, so calling it with nothing shown has no
            // effect.
            find(context)?.dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Uses a plain fragment layout rather than a built dialog, so the look comes wholly from
        // dialog_progress2.
        return inflater.inflate(R.layout.dialog_progress2, container, false)
    }
}
