package com.calvotor.common_lib.utils.extensions

import android.widget.EditText

// Использовать вместо setSelection: исключения при установке выделения игнорируются.
fun EditText.setSelectionSafety(start: Int, length: Int = 0) {
    try {
        // The selection runs from start to start plus length, and a length of 0 places only the
        // cursor.
        setSelection(start, start + length)
    } catch (e: Throwable) {
    }
}
