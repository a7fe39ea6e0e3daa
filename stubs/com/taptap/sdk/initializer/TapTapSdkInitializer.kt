// Stand-in for the TapTap SDK: a plain local replacement, not the real service, written from the
// app's calls (only the members the app uses).
package com.taptap.sdk.initializer

import com.taptap.sdk.initializer.api.TapInitState

object TapTapSdkInitializer {
    /** Set by TapTapSdk.init. */
    internal var initState: TapInitState = TapInitState.NotInitialized

    fun getInitState(): TapInitState = initState
}
