/*
 * Negates a nullable Boolean, and null stays null.
 */
package com.calvotor.common_lib.utils.extensions

val Boolean?.inverted: Boolean?
	get() = this?.not()
