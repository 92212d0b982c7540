/*
 * Encodes byte arrays as concatenated two-digit hex or as Base64 text. The default base64 property
 * uses NO_WRAP, so the output has no line breaks.
 */
package com.calvotor.common_lib.utils.extensions

import android.util.Base64
import com.calvotor.common_lib.utils.SecurityUtils

val ByteArray.hex: String
	get() = joinToString(separator = "") {
		it.hex
	}

val ByteArray.base64: String
	get() = Base64.encodeToString(this, Base64.NO_WRAP)

@Suppress("unused")
fun ByteArray.base64(flags: Int): String = Base64.encodeToString(this, flags)

fun ByteArray.hash(type: SecurityUtils.DigestType): String {
	// Returns "" when the digest type produces no result.
	return type.hash(this)?.hex ?: ""
}
