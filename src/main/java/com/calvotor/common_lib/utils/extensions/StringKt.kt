/*
 * String helpers for Base64 decoding, HTML parsing, hashing, and capitalizing the first character.
 * Hashing passes through SecurityUtils.DigestType. Decoding and parsing failures become null or
 * the original text.
 */
@file:JvmName("StringKt")

package com.calvotor.common_lib.utils.extensions

import android.text.Html
import android.util.Base64
import com.calvotor.common_lib.utils.SecurityUtils
import java.nio.charset.Charset
import java.util.Locale

fun String.getFromBase64(): ByteArray? =
    try {
        // NO_WRAP decoding rejects nothing over line breaks; malformed input throws
        // IllegalArgumentException, which gives null.
        Base64.decode(this, Base64.NO_WRAP)
    } catch (e: Throwable) {
        null
    }

fun String.getFromBase64toString(): String? =
    try {
        String(Base64.decode(this, Base64.NO_WRAP), Charset.forName("UTF-8"))
    } catch (e: Throwable) {
        null
    }

fun String.hash(type: SecurityUtils.DigestType) = toByteArray().hash(type)

fun String.getFromHtml(): CharSequence =
    try {
        // If parsing throws, the raw markup is returned unchanged.
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } catch (e: Throwable) {
        this
    }

fun String?.getNotEmptyOrNull(): String? = if (this.isEmpty()) null else this

/**
 * Hashes the UTF-8 bytes. A null digest result gives "".
 */
fun String.getMd5(): String = SecurityUtils.DigestType.MD5.hash(toByteArray())?.hex ?: ""

/**
 * Unlike getMd5, the bytes come from ISO-8859-1, so characters above 255 are encoded as '?' before
 * hashing.
 */
fun String.getSha1(): String = SecurityUtils.DigestType.SHA1.hash(toByteArray(charset("iso-8859-1")))?.hex
    ?: ""

fun String.getCapitalize(): String {
    return if (this.isNotEmpty()) {
        buildString {
            // Only a lowercase first char is changed. titlecase returns a String, so "ßa" becomes
            // "Ssa".
            if (get(0).isLowerCase()) append(
                get(
                    0
                ).titlecase(Locale.getDefault())
            ) else append(get(0))
            append(substring(1))
        }
    } else this
}
