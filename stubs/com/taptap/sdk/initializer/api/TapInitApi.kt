// Stand-in for the TapTap SDK: a plain local replacement, not the real service, written from the
// app's calls (only the members the app uses).
package com.taptap.sdk.initializer.api

sealed class TapInitState {
    object NotInitialized : TapInitState()
    object Success : TapInitState()
}

interface TapInitCallback {
    fun onInitSuccess()
    fun onInitFail(errorCode: Int, errorMsg: String)
}
