// Stand-in for the TapTap SDK: a plain local replacement, not the real service, written from the
// app's calls (only the members the app uses).
package com.taptap.sdk.core

import android.content.Context
import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import com.taptap.sdk.initializer.TapTapSdkInitializer
import com.taptap.sdk.initializer.api.TapInitCallback
import com.taptap.sdk.initializer.api.TapInitState

class TapTapSdkOptions(
    val clientId: String,
    val clientToken: String,
    val region: Int,
    val channel: String?,
    val enableLog: Boolean,
    val gameVersion: String?,
    val screenOrientation: Int,
)

object TapTapSdk {
    private val initCallbacks = mutableListOf<TapInitCallback>()

    fun addInitCallback(callback: TapInitCallback) {
        initCallbacks.add(callback)
    }

    /** Always succeeds: the init state becomes Success, then every added callback hears it. */
    fun init(context: Context, options: TapTapSdkOptions, complianceOptions: TapTapComplianceOptions) {
        TapTapSdkInitializer.initState = TapInitState.Success
        initCallbacks.toList().forEach { it.onInitSuccess() }
    }
}
