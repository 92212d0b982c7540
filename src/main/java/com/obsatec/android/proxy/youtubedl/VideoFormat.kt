/*
 * Exposes one format entry of a fetched video. Each property runs its reflective getter again on
 * every access, so absent fields read as "" or 0.
 */
package com.obsatec.android.proxy.youtubedl

class VideoFormat(obj: Any?) : MapperModel("com.yausername.youtubedl_android.mapper.VideoFormat", obj) {

    val formatId: String
        get() = getString("getFormatId")

    val height: Int
        get() = getInt("getHeight")

    val fileSize: Long
        get() = getLong("getFileSize")

    val formatNote: String
        get() = getString("getFormatNote")

    val vcodec: String
        get() = getString("getVcodec")

    val acodec: String
        get() = getString("getAcodec")
}
