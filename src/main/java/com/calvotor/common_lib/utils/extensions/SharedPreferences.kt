/*
 * Extensions for reading and writing SharedPreferences values by key. Each type has a reader that
 * falls back to a default, an OrNull variant that first checks the key exists, and a put that
 * writes through an editor.
 */
package com.calvotor.common_lib.utils.extensions

import android.content.SharedPreferences

fun SharedPreferences.boolOrNull(key: String) = if (contains(key)) bool(key) else null
/**
 * Reading a key stored as a different type throws ClassCastException, which is caught here. So a
 * mistyped key reads as false, and boolOrNull returns false rather than null for it.
 */
fun SharedPreferences.bool(key: String): Boolean =
    try {
        getBoolean(key, false)
    } catch (e: Throwable) {
        false
    }

/**
 * apply() updates the in-memory values at once and writes to disk asynchronously, so a read right
 * after put sees the new value.
 */
fun SharedPreferences.put(key: String, value: Boolean) = edit().putBoolean(key, value).apply()
fun SharedPreferences.intOrNull(key: String) = if (contains(key)) int(key) else null
fun SharedPreferences.int(key: String): Int =
    try {
        getInt(key, 0)
    } catch (e: Throwable) {
        0
    }

fun SharedPreferences.put(key: String, value: Int) = edit().putInt(key, value).apply()
fun SharedPreferences.longOrNull(key: String) = if (contains(key)) long(key) else null
fun SharedPreferences.long(key: String): Long =
    try {
        getLong(key, 0)
    } catch (e: Throwable) {
        0
    }

fun SharedPreferences.put(key: String, value: Long) = edit().putLong(key, value).apply()
fun SharedPreferences.stringOrNull(key: String) = if (contains(key)) string(key) else null
fun SharedPreferences.string(key: String): String =
    try {
        // A stored null string becomes "", the same as a missing key.
        getString(key, "") ?: ""
    } catch (e: Throwable) {
        ""
    }

fun SharedPreferences.put(key: String, value: String) = edit().putString(key, value).apply()
