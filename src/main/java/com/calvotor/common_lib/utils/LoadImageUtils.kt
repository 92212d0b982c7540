package com.calvotor.common_lib.utils

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.squareup.picasso.Picasso

object LoadImageUtils {
    /**
     * Loads an image from a URL into the view; the placeholder shows until it arrives and stays
     * if loading fails.
     */
    @JvmStatic
    fun loadImage(imageView: ImageView, url: String, @DrawableRes placeholderRes: Int) {
        try {
            Picasso.get().load(url).placeholder(placeholderRes).into(imageView)
        } catch (e: Throwable) {
            imageView.setImageResource(placeholderRes)
        }
    }
}
