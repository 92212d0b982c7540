/*
 * Writes nullable values into an Intent's extras, doing nothing for null, and reads them back by
 * key through the extras Bundle helpers. Uri and JSONObject values are stored as strings, so
 * readers must parse them back. Non-null readers fall back to false, 0 or an empty string when the
 * intent, its extras or the value is missing.
 */
package com.calvotor.common_lib.utils.extensions

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import org.json.JSONObject
import java.io.Serializable
import java.util.HashMap

fun Intent.put(key: String, value: Boolean?) {
    if (value != null) putExtra(key, value)
}

fun Intent?.boolOrNull(key: String): Boolean? = this?.extras?.boolOrNull(key)

fun Intent?.bool(key: String): Boolean = this?.boolOrNull(key) ?: false

fun Intent.put(key: String, value: Int?) {
    if (value != null) putExtra(key, value)
}

fun Intent?.intOrNull(key: String): Int? = this?.extras?.intOrNull(key)

fun Intent?.int(key: String): Int = this?.intOrNull(key) ?: 0

fun Intent.put(key: String, value: String?) {
    if (value == null) return
    this.putExtra(key, value)
}

fun Intent?.stringOrNull(key: String): String? = this?.extras?.stringOrNull(key)

fun Intent?.string(key: String): String = this?.stringOrNull(key) ?: ""

fun Intent.put(key: String, uri: Uri?) {
    if (uri == null) return
    this.putExtra(key, uri.toString())
}

/**
 * A missing or non-string extra casts to null, and any throw from parsing is caught and gives
 * null.
 */
fun Intent?.uriOrNull(key: String): Uri? = try {
    Uri.parse(this?.extras?.get(key) as? String)
} catch (t: Throwable) {
    null
}

fun Intent.put(key: String, value: Serializable?) {
    if (value == null) return
    // Starts from the current extras, or a new Bundle when there are none, adds the value and
    // merges the bundle back.
    val bundle = extras ?: Bundle()
    bundle.putSerializable(key, value)
    putExtras(bundle)
}

fun Intent.put(key: String, value: Parcelable?) {
    if (value == null) return
    putExtra(key, value)
}

fun Intent?.mapOrNull(key: String): HashMap<*, *>? = this?.extras?.mapOrNull(key)

fun Intent.put(key: String, value: JSONObject?) {
    if (value == null) return
    putExtra(key, value.toString())
}

fun Intent?.json(key: String): JSONObject? {
    return this
        ?.extras.json(key)
}

fun Intent?.jsonOrNull(key: String): JSONObject? = this?.extras?.jsonOrNull(key)
