/*
 * Collection helpers that return ArrayList results, pick first matches with fallbacks, and find
 * the index of a maximum. The nullable receivers return null or false in place of throwing.
 */
package com.calvotor.common_lib.utils.extensions

fun <T> List<T>.sorted(comparator: Comparator<in T>) : ArrayList<T> {
	// A receiver that is already an ArrayList is sorted in place and returned, which changes the
	// caller's list, while any other list is copied first.
	return with( this as? ArrayList<T> ?: ArrayList(this)) {
		sortWith(comparator)
		this
	}
}

inline fun <T> Iterable<T>.filtered(predicate: (T) -> Boolean): ArrayList<T> {
	return filterTo(ArrayList(), predicate)
}

/**
 * Returns the first element that matches, or else the first element, or null if the iterable is
 * empty.
 */
inline fun <T> Iterable<T>.firstOrNullOrFirst(predicate: (T) -> Boolean): T? {
	var firstItem: T? = null
	for (element in this) {
		if (firstItem == null) {
			firstItem = element
		}
		if (predicate(element)) return element
	}
	return firstItem
}

inline fun <T> List<T>.indexOfFirstOrNull(predicate: (T) -> Boolean): Int? {
	val index = indexOfFirst(predicate)
	return if (index < 0) null else index
}

@Suppress("NOTHING_TO_INLINE")
inline fun <reified R> Iterable<Any?>?.firstInstance(): R? {
	this ?: return null
	forEach {
		if (it is R) return it
	}
	return null
}

@Suppress("NOTHING_TO_INLINE")
inline fun <reified R, T> Iterable<T>?.firstInstance(predicate: (T) -> R?): R? {
	this ?: return null
	forEach {
		predicate(it)?.let { res -> return res }
	}
	return null
}

inline fun <T, R : Comparable<R>> Iterable<T>?.indexOfMax(selector: (T) -> R): Int? {
	val iterator = this?.iterator() ?: return null
	if (!iterator.hasNext()) return null
	var maxIndex = 0
	var i = 0
	var maxValue = selector(iterator.next())
	while (iterator.hasNext()) {
		val e = iterator.next()
		val v = selector(e)
		i++
		if (maxValue < v) {
			maxIndex = i
			maxValue = v
		}
	}
	return maxIndex
}

fun <T> Iterable<T>?.exists(predicate: (T) -> Boolean): Boolean {
	this ?: return false
	return firstOrNull(predicate) != null
}

fun <T> Array<T>?.exists(predicate: (T) -> Boolean): Boolean {
	this ?: return false
	return firstOrNull(predicate) != null
}
