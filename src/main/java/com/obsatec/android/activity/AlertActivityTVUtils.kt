/*
 * Shows a single-choice prompt and reports the chosen index through a callback. On TV the prompt
 * is handed by reflection to a separately resolved AlertActivity.show; elsewhere a plain
 * AlertDialog is built here. Either path can end without the callback ever running.
 */
package com.obsatec.android.activity

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.obsatec.android.R
import com.obsatec.android.utils.AppSettings
import com.obsatec.android.utils.Utils
import kotlin.jvm.JvmStatic

object AlertActivityTVUtils {
    @JvmStatic
    fun show(context: Context?, title: String, description: String = "", acts: List<String>, selectedIndex: Int = 0, resultCallback: (Int) -> Unit) {
        if (AppSettings.isTV())
            showTV(context, title, description, acts, selectedIndex, resultCallback)
        else
            show2(context, title, description, acts, selectedIndex, resultCallback)
    }

    /**
     * Any failure, from a missing class to an exception thrown inside show, is swallowed, so on TV
     * the callback may never run.
     */
    private fun showTV(context: Context?, title: String, description: String, acts: List<String>, selectedIndex: Int, resultCallback: (Int) -> Unit) {
        try {
            // AlertActivity is resolved at runtime by name
            val cl = Class.forName("com.obsatec.android.activity.AlertActivity")
            val methods = cl.methods
            methods.forEach {
                if (it.name.contains("show")) {
                    Utils.log(it.name)
                }
            }
            // Int::class.java is the primitive int type, so the target show must take an int, not
            // an Integer, and the null receiver requires it to be static.
            val clShow = cl.getMethod("show", Context::class.java, String::class.java, String::class.java, List::class.java, Int::class.java, Function1::class.java)
            clShow.invoke(null, context, title, description, acts, selectedIndex, resultCallback)
        } catch (ignore: Throwable) {
        }
    }

    private fun show2(context: Context?, title: String, description: String, acts: List<String>, selectedIndex: Int, resultCallback: (Int) -> Unit) {
        if (context == null) return

        AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(acts.toTypedArray(), selectedIndex, null)
                .setPositiveButton(R.string.ok) { di, _ ->
                    di.dismiss()
                    // The null click listener leaves the tapped row checked in the list view, so
                    // the choice is read only on OK; with selectedIndex 0 and the user tapping the
                    // third row, 2 is reported.
                    val index = (di as? AlertDialog)?.listView?.checkedItemPosition ?: selectedIndex
                    resultCallback(index)
                }
                .show()
    }
}
