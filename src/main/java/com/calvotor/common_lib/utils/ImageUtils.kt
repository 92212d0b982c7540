/*
 * Decodes an image file on the IO dispatcher, rotates it upright from its EXIF orientation tag,
 * and hands the bitmap to a callback on the main thread. The bitmap is null on any failure.
 */
package com.calvotor.common_lib.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Handler
import android.os.Looper

import androidx.exifinterface.media.ExifInterface


import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ImageUtils {

    fun loadBitmapFromFile(fileName: String, onResult: (Bitmap?) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            val bitmap = kotlin.runCatching {
                BitmapFactory.decodeFile(fileName).let { input ->
                    when (getImageOrientation(fileName)) {
                        // rotateBitmap negates the angle, so -90 here becomes a 90-degree
                        // postRotate and -270 becomes a 270-degree one.
                        ExifInterface.ORIENTATION_ROTATE_90 -> rotateBitmap(input, -90)
                        ExifInterface.ORIENTATION_ROTATE_180 -> rotateBitmap(input, 180)
                        ExifInterface.ORIENTATION_ROTATE_270 -> rotateBitmap(input, -270)

                        else -> input
                    }
                }
            }.getOrNull()

            Handler(Looper.getMainLooper()).post {
                onResult(bitmap)
            }
        }
    }

    private fun getImageOrientation(fileName: String): Int {
        // A missing orientation tag reads as 0, so it falls to the else branch and the bitmap is
        // left unrotated.
        return ExifInterface(fileName).let { exifInterface ->
            exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
        }
    }

    fun rotateBitmap(source: Bitmap, angle: Int): Bitmap {
        if (angle == 0){
            return source
        }

        val width = source.width
        val height = source.height
        val matrix = Matrix()
        matrix.postRotate(-angle.toFloat())
        
        // Filtering is on, so the rotated pixels are smoothed rather than sampled from the nearest
        // pixel.
        return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
    }
}
