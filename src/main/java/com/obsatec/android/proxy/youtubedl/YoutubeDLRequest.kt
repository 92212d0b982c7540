/*
 * Builds a library request object for a URL by reflection and forwards options to it. Each
 * addOption overload looks up the library method with matching parameter types. If the class,
 * constructor or method is missing, the option is silently dropped.
 */
package com.obsatec.android.proxy.youtubedl

class YoutubeDLRequest(url: String) {

    internal val clazz: Class<*>? = runCatching {
        Class.forName("com.yausername.youtubedl_android.YoutubeDLRequest")
    }.getOrNull()

    internal val obj: Any? = runCatching {
        // A failed construction leaves obj null, and execute then passes null as the request.
        clazz?.getDeclaredConstructor(String::class.java)?.newInstance(url)
    }.getOrNull()

    fun addOption(option: String, argument: String) {
        runCatching {
            val method = clazz?.getDeclaredMethod("addOption", String::class.java, String::class.java)
            method?.invoke(obj, option, argument)
        }
    }

    fun addOption(option: String, argument: Number) {
        runCatching {
            val method = clazz?.getDeclaredMethod("addOption", String::class.java, Number::class.java)
            method?.invoke(obj, option, argument)
        }
    }

    fun addOption(option: String) {
        runCatching {
            val method = clazz?.getDeclaredMethod("addOption", String::class.java)
            method?.invoke(obj, option)
        }
    }
}
