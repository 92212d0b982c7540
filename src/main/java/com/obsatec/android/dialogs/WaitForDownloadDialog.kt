/*
 * Shows a cancelable dialog whose whole inflated content view dismisses it when tapped. The static
 * show helper accepts any context, but only a FragmentActivity can host the fragment, so any other
 * context yields null and nothing appears.
 */
package com.obsatec.android.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.obsatec.android.R
import kotlin.jvm.JvmStatic

public class WaitForDownloadDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity!!
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_wait_for_download, null)
        view.setOnClickListener {
            dismiss()
        }
        return AlertDialog.Builder(context).setView(view).create()
    }

    public companion object {
        private const val TAG = "WaitForDownloadDialogTag"

        @JvmStatic
        public fun show(context: Context?): WaitForDownloadDialog? {
            // A null context, or one that is not a FragmentActivity, returns early with null, so
            // callers must cope with no dialog.
            val activity = context as? FragmentActivity? ?: return null
            val dialog = WaitForDownloadDialog()
            dialog.isCancelable = true
            dialog.show(activity.supportFragmentManager, TAG)
            return dialog
        }
    }
}
