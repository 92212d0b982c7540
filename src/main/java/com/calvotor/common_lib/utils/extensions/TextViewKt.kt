/*
 * TextView properties that tie visibility to the text and read or set the typeface style.
 */
@file:JvmName("TextViewKt")

package com.calvotor.common_lib.utils.extensions

import android.widget.TextView

var TextView?.textAndVisibility: CharSequence?
    get() = this?.text
    set(value) {
        this?.text = value
        // Null or "" hides the view; any other text shows it.
        this?.visible = !value.isNullOrEmpty()
    }

var TextView.textStyle: Int
    get() = this.typeface?.style ?: 0
    set(value) {
        // A null typeface makes the view use the default typeface with this style, dropping any
        // custom font family.
        this.setTypeface(null, value)
    }
