/*
 * A switch preference whose title can wrap onto several lines and respond to link taps, done by
 * adjusting the title TextView after the standard binding.
 */
package com.obsatec.android.view

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.widget.TextView

import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat

class MultiLineTitleSwitchPreference
constructor(context: Context, attrs: AttributeSet) : SwitchPreferenceCompat(context, attrs) {

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The safe cast leaves the row as bound when no TextView has the platform title id.
        val titleTextView = holder.findViewById(android.R.id.title) as? TextView
        titleTextView?.apply {
            isSingleLine = false
            movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
