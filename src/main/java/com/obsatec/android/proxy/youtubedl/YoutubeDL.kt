/*
 * Drives the download library through reflection, binding each wrapper to the object returned by
 * the library's static getInstance. execute hands over the request's wrapped object plus a dynamic
 * proxy that relays progress to DownloadProgressCallback, while getInfo wraps the library's result
 * in VideoInfo. Lookup failures are swallowed, while chosen library exceptions are unwrapped and
 * rethrown.
 */
package com.obsatec.android.proxy.youtubedl

import android.content.Context
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy

class YoutubeDL {

    companion object {

        @JvmStatic
        fun getInstance(): YoutubeDL {
            return YoutubeDL()
        }
    }

    private val clazz: Class<*>? = runCatching {
        Class.forName("com.yausername.youtubedl_android.YoutubeDL")
    }.getOrNull()

    private val obj: Any? = runCatching {
        val method = clazz?.getDeclaredMethod("getInstance")
        val instance = method?.invoke(null)
        instance
    }.getOrNull()

    /**
     * Any failure, including a missing library, is silently dropped.
     */
    fun init(context: Context) {
        runCatching {
            val method = clazz?.getDeclaredMethod("init", Context::class.java)
            method?.invoke(obj, context)
        }
    }

    fun execute(
        request: YoutubeDLRequest,
        progress: DownloadProgressCallback
    ) {
        runCatching {
            // If this interface or the execute method cannot be found, the call ends quietly and
            // reports no progress.
            val callbackClazz = Class.forName("com.yausername.youtubedl_android.DownloadProgressCallback")
            // Forwards the library's progress callback to our own interface
            val callbackProxy = Proxy.newProxyInstance(callbackClazz.classLoader, arrayOf(callbackClazz)) { _, _, args ->
                runCatching {
                    // The arguments are read by position as progress, ETA and output line. A
                    // failed cast is printed and ignored, so the library's call still returns
                    // normally.
                    val _progress = args[0] as Float
                    val _etaInSeconds = args[1] as Long
                    val _line = args[2] as? String
                    progress.onProgressUpdate(_progress, _etaInSeconds, _line)
                }.onFailure { it.printStackTrace() }
                Unit
            }
            val method = clazz?.getDeclaredMethod("execute", request.clazz, callbackClazz)
            method?.invoke(obj, request.obj, callbackProxy)
        }.onFailure {
            // An exception thrown by the library is passed on to the caller
            if (it is InvocationTargetException) throw it.targetException ?: it
        }
    }

    fun getInfo(url: String): VideoInfo {
        return runCatching {
            val method = clazz?.getDeclaredMethod("getInfo", String::class.java)
            val result = method?.invoke(obj, url)
            VideoInfo(result)
        }.getOrElse {
            // An IllegalStateException thrown by the library is passed on to the caller
            val exception = (it as? InvocationTargetException)
            if (exception?.targetException is IllegalStateException) {
                throw exception.targetException as IllegalStateException
            }
            // Other failures, such as a missing library or a different exception, yield a
            // VideoInfo whose fields read as empty or zero.
            VideoInfo(null)
        }
    }
}
