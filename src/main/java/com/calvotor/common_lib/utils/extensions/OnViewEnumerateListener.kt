/*
 * Callback interface that receives one View and returns a Boolean result.
 */
package com.calvotor.common_lib.utils.extensions

import android.view.View

interface OnViewEnumerateListener {
    fun result(view: View): Boolean
}
