/*
 * Keeps a debug flag in the default shared preferences that makes the app act as if the account
 * were RU. A missing value counts as true, and so does a null context.
 */
package com.obsatec.android.utils

import android.content.Context
import android.view.Menu
import androidx.core.content.edit
import com.obsatec.android.R
import com.calvotor.common_lib.utils.extensions.getDefaultSharedPrefs

object DebugUtils {
    private const val DEBUG_RU_PURCHASE = "debug_ru_account"

    @JvmStatic
    fun switchRuAccount(context: Context) {
        context.getDefaultSharedPrefs().edit {
            // Toggles the flag by storing the opposite of its current value, so the first call on
            // fresh preferences stores false.
            putBoolean(DEBUG_RU_PURCHASE, !isRuAccount(context))
        }
    }

    @JvmStatic
    fun setupRuAccountMenuItem(context: Context, menu: Menu) {
        menu.findItem(R.id.debug_ru_account)?.apply {
            isChecked = isRuAccount(context)
        }
    }

    @JvmStatic
    fun isRuAccount(context: Context?): Boolean {
        return context?.getDefaultSharedPrefs()?.getBoolean(DEBUG_RU_PURCHASE, true) ?: true
    }
}
