// Stand-in for the GDT (Tencent) ad SDK: a plain local replacement, not the real ad network, written
// from the app's calls (only the members the app uses).
package com.qq.e.ads.rewardvideo

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.util.AdError

interface RewardVideoADListener {
    fun onADLoad()
    fun onVideoCached()
    fun onADShow()
    fun onADExpose()
    fun onReward(map: MutableMap<String, Any?>?)
    fun onADClick()
    fun onVideoComplete()
    fun onADClose()
    fun onError(adError: AdError?)
}

class RewardVideoAD(
    private val context: Context,
    private val posId: String,
    private val listener: RewardVideoADListener,
    private val volumeOn: Boolean,
) {
    companion object {
        const val NOT_STARTED_CODE = 5001
    }

    private var loaded = false
    private var shown = false

    /** Loaded and not yet shown. */
    val isValid: Boolean get() = loaded && !shown

    val ecpm: Int get() = 0

    fun hasShown(): Boolean = shown

    /** Answers on the main looper: onError before GDTAdSdk.start, else onADLoad then onVideoCached. */
    fun loadAD() {
        Handler(Looper.getMainLooper()).post {
            if (!GDTAdSdk.isStarted) {
                listener.onError(AdError(NOT_STARTED_CODE, "GDT SDK not started"))
            } else {
                loaded = true
                listener.onADLoad()
                listener.onVideoCached()
            }
        }
    }

    /** Plays the ad through at once. */
    fun showAD() {
        shown = true
        listener.onADShow()
        listener.onADExpose()
        listener.onReward(mutableMapOf())
        listener.onVideoComplete()
        listener.onADClose()
    }
}
