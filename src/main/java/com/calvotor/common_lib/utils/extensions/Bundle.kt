/*
 * Writes nullable values into a Bundle and reads typed values back from a nullable one. Writers
 * skip nulls, and readers fall back to null, "" or false when the bundle or key is missing or the
 * read throws. JSON is stored as a string, so json and jsonOrNull read back what put stores for a
 * JSONObject.
 */
package com.calvotor.common_lib.utils.extensions

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import org.json.JSONObject

fun Bundle.put(key: String, value: String?) {
	// A null value writes nothing, so any value already stored under the key is kept.
	if (value == null) {
		return
	}
	putString(key, value)
}

fun Bundle.put(key: String, value: Int?) {
	if (value == null) {
		return
	}
	putInt(key, value)
}

@Suppress("unused")
fun Bundle.put(key: String, value: Boolean?) {
	if (value == null) {
		return
	}
	putBoolean(key, value)
}

fun Bundle.put(key: String, value: JSONObject?) {
	if (value == null) {
		return
	}
	putString(key, value.toString())
}

fun Bundle.put(key: String, value: Parcelable?) {
	if (value == null) {
		return
	}
	putParcelable(key, value)
}

@Suppress("unused")
fun Bundle?.has(key: String): Boolean {
	return this?.containsKey(key) == true
}

fun Bundle?.string(key: String): String {
	// Returns "" for a null bundle, a missing key or a stored null.
	return this?.getString(key) ?: ""
}

fun Bundle?.stringOrNull(key: String): String? {
	// The containsKey check makes an absent key give null and not getString's own default.
	return if (this?.containsKey(key) == true) {
		try {
			this.getString(key)
		} catch (_: Throwable) {
			null
		}
	} else {
		null
	}
}

fun Bundle?.intOrNull(key: String): Int? {
	return if (this?.containsKey(key) == true) {
		try {
			this.getInt(key)
		} catch (_: Throwable) {
			null
		}
	} else {
		null
	}
}

fun Bundle?.uriOrNull(key: String): Uri? {
	val res = stringOrNull(key) ?: return null
	return Uri.parse(res)
}

@Suppress("unused")
fun Bundle?.bool(key: String): Boolean {
	return boolOrNull(key) ?: false
}

fun Bundle?.boolOrNull(key: String): Boolean? {
	return if (this?.containsKey(key) == true) {
		try {
			this.getBoolean(key)
		} catch (_: Throwable) {
			null
		}
	} else {
		null
	}
}

fun Bundle?.mapOrNull(key: String): HashMap<*, *>? {
	return if (this?.containsKey(key) == true) {
		try {
			// A serializable value that is not a HashMap yields null through the safe cast.
			this.getSerializable(key) as? HashMap<*, *>
		} catch (_: Throwable) {
			null
		}
	} else {
		null
	}
}

fun Bundle?.json(key: String): JSONObject {
	return Json.create(string(key))
}

fun Bundle?.jsonOrNull(key: String): JSONObject? {
	val json = stringOrNull(key) ?: return null
	// Malformed JSON yields null, not an exception.
	return try {
		JSONObject(json)
	} catch (_: Throwable) {
		null
	}
}
