/*
 * Receives the possibly null default focus target and must return a non-null view.
 */
package com.obsatec.android.view

import android.view.View

interface FocusSearchDelegate {
    fun focusSearch(direction: Int, defaultResult: View?): View
}
