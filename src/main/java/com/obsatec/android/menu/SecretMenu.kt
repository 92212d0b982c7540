/*
 * Shows a one-item popup menu that flips a boolean ads flag stored in the non-sync preferences,
 * and lets other code read that flag back.
 */
package com.obsatec.android.menu

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import com.obsatec.android.utils.Event
import com.obsatec.android.utils.Utils
import com.calvotor.common_lib.utils.extensions.bool

object SecretMenu {

    private const val DEBUG_ADS_DISABLED = "debug_ads_disabled"

    @JvmStatic
    fun show(context: Context?, anchor: View) {
        context ?: return
        val menu = PopupMenu(context, anchor)
        val nonsyncPrefs = Utils.getNonsyncPrefs(context)
        // A null preferences object reads as false, so ads count as enabled.
        val adsDisabled = nonsyncPrefs?.bool(DEBUG_ADS_DISABLED) ?: false
        val title = if (adsDisabled) "Turn on ADs" else "Turn off ADs"
        // The title is fixed when the menu opens; a click writes the negation of that snapshot,
        // posts a sticky SubUpdateEvent and returns true to mark the click handled.
        menu.menu.add(title).setOnMenuItemClickListener {
            nonsyncPrefs?.edit()?.apply {
                putBoolean(DEBUG_ADS_DISABLED, !adsDisabled)
                apply()
            }
            Event.postSticky(Event.SubUpdateEvent::class.java)
            true
        }
        menu.show()
    }

    @JvmStatic
    fun isAdsDisabled(context: Context?): Boolean {
        context ?: return false
        val nonsyncPrefs = Utils.getNonsyncPrefs(context)
        return nonsyncPrefs?.bool(DEBUG_ADS_DISABLED) ?: false
    }

}
