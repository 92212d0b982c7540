/*
 * Formats the byte as its unsigned value in two lowercase hex digits, e.g. -1 gives "ff" and 10
 * gives "0a".
 */
package com.calvotor.common_lib.utils.extensions

val Byte.hex: String
	get() {
		var res = toUByte().toString(16)
		while (res.length < 2) res = "0$res"
		return res
	}
