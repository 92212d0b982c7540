/*
 * Debounces work on the main thread. Each postCollapsed call replaces the pending message.
 * handleMessage runs the runnable only when more than sensitive milliseconds have passed since the
 * last run or since construction, and otherwise reposts it.
 */
package com.calvotor.common_lib.utils

import android.os.Handler
import android.os.Looper
import android.os.Message

class EventCollapser(private val sensitive: Long = 500) : Handler(Looper.getMainLooper()) {

    private var lastTime = System.currentTimeMillis()

    fun postCollapsed(runnable: Runnable) {
        removeMessages(0)

        val message = Message()
        message.what = 0
        message.obj = runnable

        sendMessageDelayed(message, sensitive)
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)

        // Too soon after the last run, the runnable is queued again with a fresh delay.
        if (System.currentTimeMillis() - lastTime > sensitive) {
            if (msg.what == 0) {
                ((msg.obj) as? Runnable)?.run()
            }

            lastTime = System.currentTimeMillis()
        } else {
            ((msg.obj) as? Runnable)?.also { postCollapsed(it) }
        }
    }
}
