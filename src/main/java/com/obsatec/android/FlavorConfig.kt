/*
 * Provides an application-start hook for this build flavor; onCreate here does nothing.
 */
package com.obsatec.android

import kotlin.jvm.JvmStatic

object FlavorConfig {

    @JvmStatic
    fun onCreate(application: MediaGetApplication) {
        // do nothing
    }
}
