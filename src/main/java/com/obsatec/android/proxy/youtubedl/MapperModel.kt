/*
 * Lets subclasses read getters of a reflectively loaded object as typed values. The class is
 * resolved once per instance. Each read looks up a declared no-argument method by name and invokes
 * it, giving "" or 0 whenever the class, method or object is missing or the call fails.
 */
package com.obsatec.android.proxy.youtubedl

// Reads values from a youtubedl-android mapper object through reflection
open class MapperModel(
    className: String,
    internal val obj: Any?
) {

    internal val clazz: Class<*>? = runCatching {
        Class.forName(className)
    }.getOrNull()

    @Suppress("SameParameterValue")
    internal fun getString(name: String): String {
        return runCatching {
            val method = clazz?.getDeclaredMethod(name)
            method?.invoke(obj) as? String
        }.getOrNull() ?: ""
    }

    @Suppress("SameParameterValue")
    internal fun getLong(name: String): Long {
        return runCatching {
            val method = clazz?.getDeclaredMethod(name)
            // An Integer result fails this cast, giving 0.
            method?.invoke(obj) as? Long
        }.getOrNull() ?: 0
    }

    @Suppress("SameParameterValue")
    internal fun getInt(name: String): Int {
        return runCatching {
            val method = clazz?.getDeclaredMethod(name)
            method?.invoke(obj) as? Int
        }.getOrNull() ?: 0
    }
}
