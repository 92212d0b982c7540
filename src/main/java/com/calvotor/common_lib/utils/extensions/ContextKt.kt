/*
 * Context extension helpers for colors, drawables, dp and sp conversion, inflation, preferences,
 * resource lookup by name, display size, toasts, lifecycle scope and receiver registration.
 * Several accept a nullable receiver and return a neutral value (0, null, an empty Point) rather
 * than throwing. The display-size properties all go through getDisplaySize, and scope relies on
 * getBaseContext to reach an Activity behind a wrapper.
 */
@file:JvmName("ContextKt")

package com.calvotor.common_lib.utils.extensions

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Insets
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.R
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * A null context yields 0, which as a color int is fully transparent.
 */
@ColorInt
fun Context?.color(@ColorRes colorId: Int): Int {
    return if (this != null) ContextCompat.getColor(this, colorId) else 0
}

fun Context.getDrawableCompat(@DrawableRes drawableId: Int): Drawable? {
    return ContextCompat.getDrawable(this, drawableId)
}

/**
 * Multiplies by the display density and rounds; at density 2.0, dp(16) gives 32.
 */
fun Context.dp(value: Int): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).roundToInt()
}

fun Context.dpOrNull(value: Int?): Int? {
    return value?.let { dp(it) }
}

fun Context.dp(valueInDP: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDP, resources.displayMetrics)
}

fun Context.dpOrNull(value: Float?): Float? {
    return value?.let { dp(it) }
}

/**
 * Scaled pixels also follow the user's font size setting, so sp(14) can exceed dp(14) when text is
 * enlarged.
 */
fun Context.sp(value: Int): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value.toFloat(), resources.displayMetrics).roundToInt()
}

fun Context.spOrNull(value: Int?): Int? {
    return value?.let { sp(it) }
}

fun Context.sp(value: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)
}

fun Context.spOrNull(value: Float?): Float? {
    return value?.let { sp(it) }
}

fun Context.inflate(@LayoutRes resource: Int, root: ViewGroup?, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(this).inflate(resource, root, attachToRoot)
}

/**
 * A private preferences file kept apart from the default shared preferences; a null context gives
 * null.
 */
fun Context?.getNonSyncPrefs(): SharedPreferences? {
    return this?.getSharedPreferences("non_sync_prefs", Context.MODE_PRIVATE)
}

fun Context.getDefaultSharedPrefs(): SharedPreferences {
    return PreferenceManager.getDefaultSharedPreferences(this)
}

fun Context.getDimension(@DimenRes id: Int): Float {
    return resources.getDimension(id)
}

/**
 * getIdentifier returns 0 when no resource of that name and type exists in this package, and a
 * thrown error also yields 0, so callers treat 0 as not found.
 */
fun Context.findResource(name: String?, type: String? = "drawable"): Int {
    return try {
        resources?.getIdentifier(name, type, packageName) ?: 0
    } catch (e: Throwable) {
        0
    }
}

fun Context?.findDrawable(name: String?): Int {
    return this?.findResource(name, "drawable") ?: 0
}

fun Context.findString(name: String): String? {
    val resId = findResource(name, "string")
    return if (resId == 0) null else getString(resId)
}

/**
 * Before Android 11 reads the default display size; from 11 on, takes the window bounds minus, per
 * side, the larger of the navigation bar inset and the cutout safe inset. With bounds 1080x2400, a
 * 126 px bottom bar and an 80 px top cutout, the result is 1080x2194. A null context, a missing
 * WindowManager or any exception gives Point(0, 0).
 */
fun Context?.getDisplaySize(): Point {
    if (this == null) return Point()
    return try {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            val dS = Point()
            (getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay?.getSize(dS)
            dS
        } else {
            val windowMetrics = (getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.currentWindowMetrics
            if (windowMetrics == null) {
                Point()
            } else {
                val insets = windowMetrics.windowInsets
                    .getInsets(WindowInsets.Type.navigationBars())

                val displayCutout = windowMetrics.windowInsets.displayCutout
                val insetsWidth = if (displayCutout == null) insets else Insets.max(
                    insets,
                    Insets.of(
                        displayCutout.safeInsetLeft,
                        displayCutout.safeInsetTop,
                        displayCutout.safeInsetRight,
                        displayCutout.safeInsetBottom
                    )
                )

                // The pair holds the total horizontal inset first and the total vertical inset
                // second.
                val insetsHeight = insetsWidth.run { right + left to top + bottom }

                val b = windowMetrics.bounds
                Point(b.width() - insetsHeight.first, b.height() - insetsHeight.second)
            }
        }
    } catch (e: Throwable) {
        Point()
    }
}

val Context?.displayWidth: Int get() = this.getDisplaySize().x
val Context?.displayHeight: Int get() = this.getDisplaySize().y
/**
 * Min and max compute the display size twice.
 */
val Context?.displayMinSize: Int get() = min(this.getDisplaySize().x, this.getDisplaySize().y)
val Context?.displayMaxSize: Int get() = max(this.getDisplaySize().x, this.getDisplaySize().y)

fun Context?.showToast(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT): Unit? {
    return this?.let {
        it.showToast(it.getString(resId), duration)
    }
}

/**
 * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG, or a time in milliseconds
 * during which the toast is shown again every second.
 */
fun Context?.showToast(text: String?, duration: Int = Toast.LENGTH_SHORT) {
    if (this == null || text.isEmpty()) return
    // Toast.LENGTH_SHORT (0) and LENGTH_LONG (1) show once; any other value is read as
    // milliseconds.
    if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
        Toast.makeText(this, text, duration).show()
    } else {
        // The toast is reshown on each one-second tick and cancelled when the timer ends, so 5000
        // keeps it visible about five seconds.
        val toast = Toast.makeText(this, text, Toast.LENGTH_LONG)
        val timer =
            object : CountDownTimer(duration.toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    toast.show()
                }

                override fun onFinish() {
                    toast.cancel()
                }
            }
        toast.show()
        timer.start()
    }
}

/**
 * Unwraps one ContextWrapper level only when its base is an Activity; otherwise returns this
 * context.
 */
fun Context.getBaseContext(): Context {
    return (this as? ContextWrapper)?.baseContext as? Activity ?: this
}

/**
 * The theme's actionBarSize in pixels, or 48 dp when the attribute cannot be resolved.
 */
fun Context.getActionBarHeight(): Int {
    val tv = TypedValue()
    return if (this.theme.resolveAttribute(
            R.attr.actionBarSize,
            tv,
            true
        )
    ) TypedValue.complexToDimensionPixelSize(
        tv.data,
        resources.displayMetrics
    ) else dp(48)
}

/**
 * inJustDecodeBounds reads only the dimensions; if decoding fails BitmapFactory leaves -1 in both,
 * and null comes back only when something throws.
 */
fun Context.imageResourceSize(@DrawableRes id: Int): Point? {
    return try {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true // Do not decode bitmap in memory
        BitmapFactory.decodeResource(resources, id, options)
        Point(options.outWidth, options.outHeight)
    } catch (e: Throwable) { null }
}

fun Context.getLeftMenuAnimationDuration(): Long {
    return resources.getInteger(com.obsatec.android.R.integer.left_menu_duration).toLong()
}

/**
 * Null unless the Activity from getBaseContext, or this context itself, is a LifecycleOwner.
 */
val Context.scope: LifecycleCoroutineScope?
    get() {
        return (getBaseContext() as? LifecycleOwner)?.lifecycleScope
    }

/**
 * From Android 13 an exported or not-exported flag is passed; earlier versions take no flag, so
 * exported is ignored there.
 */
fun Context.compatRegisterReceiver(
    receiver: BroadcastReceiver,
    filter: IntentFilter,
    exported: Boolean
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        val flags = if (exported) Context.RECEIVER_EXPORTED else Context.RECEIVER_NOT_EXPORTED
        this.registerReceiver(receiver, filter, flags)
    } else {
        this.registerReceiver(receiver, filter)
    }
}
