/*
 * Measures a string's pixel bounds with this Paint, giving the width, the height or both.
 */
package com.calvotor.common_lib.utils.extensions

import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect

/**
 * Uses the smallest rectangle around the drawn glyphs, so the width can differ from the advance
 * width that measureText gives.
 */
fun Paint.textSize(text: String): Point {
    val bounds = Rect()
    getTextBounds(text, 0, text.length, bounds)
    return Point(bounds.width(), bounds.height())
}

fun Paint.textWidth(text: String): Int {
    val bounds = Rect()
    getTextBounds(text, 0, text.length, bounds)
    return bounds.width()
}

fun Paint.textHeight(text: String): Int {
    val bounds = Rect()
    getTextBounds(text, 0, text.length, bounds)
    return bounds.height()
}
