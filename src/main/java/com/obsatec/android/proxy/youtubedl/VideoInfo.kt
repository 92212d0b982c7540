/*
 * Reads a fetched video's title and formats reflectively. The format list is rebuilt, with each
 * item wrapped, on every access.
 */
package com.obsatec.android.proxy.youtubedl

class VideoInfo(obj: Any?) : MapperModel("com.yausername.youtubedl_android.mapper.VideoInfo", obj) {

    val title: String
        get() = getString("getTitle")

    val formats: List<VideoFormat>
        get() = runCatching {
            val method = clazz?.getDeclaredMethod("getFormats")
            // A null result fails here and yields an empty list.
            val items = method?.invoke(obj) as List<*>
            items.map {
                VideoFormat(it)
            }
        }.getOrNull() ?: emptyList()
}
