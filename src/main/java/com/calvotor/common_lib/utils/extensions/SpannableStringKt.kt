/*
 * Chainable helper for attaching a span to a SpannableString.
 */
@file:JvmName("SpannableStringKt")

package com.calvotor.common_lib.utils.extensions

import android.text.SpannableString

/**
 * By default the span covers the whole text with flags 0, and the receiver is returned so calls
 * can be chained.
 */
fun SpannableString.addSpan(
    what: Any,
    start: Int = 0,
    end: Int = length,
    flags: Int = 0
): SpannableString {
    setSpan(what, start, end, flags)
    return this
}
