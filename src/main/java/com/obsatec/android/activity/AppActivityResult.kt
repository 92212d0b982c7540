/*
 * Wraps an activity-result launcher so that each launch can supply its own result callback.
 * Registration happens in the constructor, so the object must be created before the caller is
 * started, as the Activity Result API requires.
 */
package com.obsatec.android.activity

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract

class AppActivityResult<Input, Result>(caller: ActivityResultCaller, contract: ActivityResultContract<Input, Result>) {
    private var onActivityResult: ActivityResultCallback<Result>? = null
    private val launcher: ActivityResultLauncher<Input> = caller.registerForActivityResult(contract) { onActivityResult?.onActivityResult(it) }

    /**
     * Each launch replaces the stored callback, so only the latest one receives the result, and a
     * result arriving with no callback set is dropped.
     */
    fun launch(input: Input, onActivityResult: ActivityResultCallback<Result>) {
        this.onActivityResult = onActivityResult
        launcher.launch(input)
    }
}
