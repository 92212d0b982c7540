/*
 * Shows HTML or plain text and opens tapped links itself. setHtml and setSpanned store the Spanned
 * that touch handling later searches for URLSpans. setLinkedText splits plain text into
 * space-separated words, escapes each one, wraps words with an allowed scheme in anchors, and
 * passes the result to setHtml. onTouchEvent uses handleTouchEvent only in HTML mode, which is
 * turned off while a click listener is set.
 */
package com.obsatec.android.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatTextView

import com.obsatec.android.utils.Utils
import com.calvotor.common_lib.utils.SecurityUtils

class WebTextView : AppCompatTextView {
    /**
     * Link lookup on ACTION_UP reads spans from this object, not from the displayed text.
     */
    private var mSpanned: Spanned? = null
    private var mClickTime: Long = 0
    /**
     * Turned off by setting a click listener; turned back on by setHtml, setSpanned or a null
     * listener.
     */
    private var mIsHtmlMode = true
    var onLinkClickListener: OnLinkClickListener? = null

    open class OnLinkClickListener {
        open fun onLinkClick(webTextView: WebTextView, url: String) {
            linkHandle(webTextView.context, url)
        }

        companion object {
            fun linkHandle(context: Context, url: String) {
                // The check is case-sensitive, and any other scheme is ignored silently.
                if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith(
                        "market:"
                    )
                ) {
                    try {
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url)
                            )
                        )
                    } catch (t: Exception) {
                        // A failure such as no app to handle the URI is logged and swallowed.
                        Utils.printStackTrace(t)
                    }
                }
            }
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    fun setHtml(text: String?) {
        mIsHtmlMode = true
        mSpanned = fromHtml(text)
        setText(mSpanned)
    }

    private fun fromHtml(source: String?): Spanned {
        return Html.fromHtml(source, 0)
    }

    private fun escapeText(text: String): String {
        return Html.escapeHtml(text).replace("\r\n", "<br>").replace("\n", "<br>")
    }

    fun setLinkedText(text: String?) {
        if (text == null) {
            setText(null)
            return
        }
        // Each pair is the start and end of one run of non-space characters; only ' ' separates
        // words. For example, "ab cd" gives (0,2) and (3,5).
        val pairList: MutableList<Pair<Int, Int>> = arrayListOf<Pair<Int, Int>>()
        var inWord = false
        var wordStart: Int? = null
        var position = 0
        for (c in text) {
            // position is incremented before the checks, so position - 1 is the index of c.
            ++position
            if (c == ' ') {
                if (inWord) {
                    if (wordStart != null) {
                        pairList.add(Pair<Int, Int>(wordStart, position - 1))
                        wordStart = null
                    }
                    inWord = false
                }
            } else if (!inWord) {
                inWord = true
                wordStart = position - 1
            }
        }
        if (wordStart != null) {
            pairList.add(Pair<Int, Int>(wordStart, text.length))
        }

        var formattedText: StringBuilder = StringBuilder(text)
        // Working from last to first means that markup which changes length never shifts the
        // offsets of words not yet handled.
        pairList.reversed().forEach {
            try {
                if (it.second > it.first) {
                    val url = formattedText.substring(it.first, it.second)
                    val escaped = escapeText(url)
                    if (url.startsWith(SecurityUtils.DEBUG_SCHEMA, ignoreCase = true) || url.startsWith("https://", ignoreCase = true) || url.startsWith("market://", ignoreCase = true)) {
                        formattedText = formattedText.replace(it.first, it.second, "<a href=\"${Html.escapeHtml(url)}\">$escaped</a>")
                    } else {
                        formattedText = formattedText.replace(it.first, it.second, escaped)
                    }
                }
            } catch (t: Throwable) {
                // do nothing
            }
        }

        setHtml(formattedText.toString())
    }

    override fun setOnClickListener(l: OnClickListener?) {
        // While a listener is set, touches go straight to TextView so that the click fires.
        mIsHtmlMode = l == null
        super.setOnClickListener(l)
    }

    fun setSpanned(text: SpannableString?) {
        mIsHtmlMode = true
        mSpanned = text
        setText(text)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (mIsHtmlMode) {
            val touchEvent = handleTouchEvent(event)
            if (touchEvent == TOUCH_RESULT_FALSE) {
                false
            } else if (touchEvent == TOUCH_RESULT_TRUE) {
                true
            } else {
                super.onTouchEvent(event)
            }
        } else {
            super.onTouchEvent(event)
        }
    }

    private fun handleTouchEvent(event: MotionEvent): Int {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Consuming ACTION_DOWN keeps the rest of the gesture, ACTION_UP included, coming
                // to this view.
                mClickTime = System.currentTimeMillis()
                return TOUCH_RESULT_TRUE
            }
            MotionEvent.ACTION_UP -> {
                // Links are looked up only on a tap shorter than 500 ms, on a non-focusable view
                // that has stored text.
                if (mSpanned != null && !isFocusable && System.currentTimeMillis() - mClickTime < 500) {
                    var x = event.x.toInt()
                    var y = event.y.toInt()
                    // Padding is subtracted and scroll added to map the touch into layout
                    // coordinates, e.g. x=50 with 20 px left padding and scrollX 0 gives 30.
                    x -= totalPaddingLeft
                    y -= totalPaddingTop
                    x += scrollX
                    y += scrollY
                    val layout = layout
                    val line = layout.getLineForVertical(y)
                    // A zero-width span query at this character offset finds spans that include or
                    // border it; the first one found is used.
                    val off = layout.getOffsetForHorizontal(line, x.toFloat())
                    val link = mSpanned?.getSpans(off, off, URLSpan::class.java)
                    if (link != null && link.isNotEmpty()) {
                        val url = link[0].url
                        // onLinkClick returns Unit, so linkHandle runs only when no listener is
                        // set.
                        onLinkClickListener?.onLinkClick(
                            this,
                            url
                        ) ?: OnLinkClickListener.linkHandle(context, url)
                        return TOUCH_RESULT_TRUE
                    }
                }
                // Focusable views consume every ACTION_UP, and only a tap shorter than 500 ms
                // triggers performClick.
                if (isFocusable) {
                    if (System.currentTimeMillis() - mClickTime < 500) {
                        // this a hack to get Click event to click the view
                        setTextIsSelectable(false)
                        setTextIsSelectable(true)
                        performClick()
                    }
                    return TOUCH_RESULT_TRUE
                }
            }
        }
        return TOUCH_RESULT_NONE
    }

    companion object {
        private const val TOUCH_RESULT_NONE = -1
        private const val TOUCH_RESULT_FALSE = 0
        private const val TOUCH_RESULT_TRUE = 1
    }
}
