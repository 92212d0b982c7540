/*
 * Extensions that tint an ImageView and fill it from a URL, a Uri or a file. Tinting uses SRC_IN
 * so the color replaces the image's opaque pixels; URL and file loads go to shared image helpers,
 * the Uri load straight to Picasso.
 */
package com.calvotor.common_lib.utils.extensions

import android.graphics.PorterDuff
import android.net.Uri
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

import com.obsatec.android.R
import com.calvotor.common_lib.utils.ImageUtils
import com.calvotor.common_lib.utils.LoadImageUtils
import com.squareup.picasso.Picasso

fun ImageView.setTintColor(@ColorInt color: Int) {
    setColorFilter(color, PorterDuff.Mode.SRC_IN)
}

fun ImageView.resetTintColor() {
    clearColorFilter()
}

fun ImageView.loadImage(url: String, @DrawableRes placeholderRes: Int = R.drawable.image_not_loaded) {
    LoadImageUtils.loadImage(this, url, placeholderRes)
}

fun ImageView.loadImage(uri: Uri, @DrawableRes placeholderRes: Int = R.drawable.image_not_loaded) {
    try {
        // Picasso shows placeholderRes until the Uri loads; any exception from the request is
        // swallowed.
        Picasso.get().load(uri).placeholder(placeholderRes).into(this)
    } catch (e: Throwable) {
    }
}

fun ImageView.loadFromFile(fileName: String, @DrawableRes placeholderRes: Int = R.drawable.image_not_loaded) {
    // A null bitmap leaves the view unchanged, so the placeholder appears only when setImageBitmap
    // throws.
    ImageUtils.loadBitmapFromFile(fileName) { bitmap ->
        bitmap?.let {
            try {
                setImageBitmap(bitmap)
            } catch (e: Throwable) {
                setImageResource(placeholderRes)
            }
        }
    }
}
