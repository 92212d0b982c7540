package com.obsatec.android.partners

import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AppCompatActivity

/**
 * To implement own partner class you need do following steps:
 *
 * 1. Add full path to the class to the [PartnerApi.partnerNames] list
 * 2. Return name from the [getName] method - this name must be the same as the one in the fetched partner config
 */
interface Partner {
    /**
     * Must equal the name sent in the fetched partner config; partners are matched by it.
     */
    val name: String
    /**
     * The callback receives the banner result, and RESULT_OK means the user accepted.
     */
    fun showBanner(context: Context, result: ActivityResultCallback<ActivityResult>?)
    /**
     * start and stop follow the enabled state; bind and unbind follow the host activity's resume
     * and pause.
     */
    fun start(activity: AppCompatActivity)
    fun stop(activity: AppCompatActivity)
    fun bind(activity: AppCompatActivity)
    fun unbind(activity: AppCompatActivity)
}
