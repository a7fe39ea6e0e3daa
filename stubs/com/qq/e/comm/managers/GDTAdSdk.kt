// Stand-in for the GDT (Tencent) ad SDK: a plain local replacement, not the real ad network, written
// from the app's calls (only the members the app uses).
package com.qq.e.comm.managers

import android.content.Context

object GDTAdSdk {
    interface OnStartListener {
        fun onStartSuccess()
        fun onStartFailed(e: Exception?)
    }

    /** True once start has succeeded; RewardVideoAD loads only then. */
    var isStarted = false
        private set

    fun initWithoutStart(context: Context, appId: String) {
    }

    /** Always succeeds. */
    fun start(listener: OnStartListener) {
        isStarted = true
        listener.onStartSuccess()
    }
}
