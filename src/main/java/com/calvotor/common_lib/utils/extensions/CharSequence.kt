/*
 * Null-tolerant emptiness checks for CharSequence, where null counts as empty, plus first(), which
 * gives null on an empty sequence.
 */
package com.calvotor.common_lib.utils.extensions

@Suppress("unused")
fun CharSequence.first(): Char? {
	return if (isEmpty()) {
		null
	} else {
		get(0)
	}
}

fun CharSequence?.isEmpty(): Boolean {
	return this == null || length == 0
}

fun CharSequence?.isNotEmpty(): Boolean {
	return this != null && length > 0
}
