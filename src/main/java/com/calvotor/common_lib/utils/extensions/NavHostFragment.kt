/*
 * Reads the navigation graph id from the fragment's arguments, or 0.
 */
package com.calvotor.common_lib.utils.extensions

import androidx.navigation.fragment.NavHostFragment

val NavHostFragment.uniqueId: Int
    get() = (arguments?.get("android-support-nav:fragment:graphId") as? Int) ?: 0
