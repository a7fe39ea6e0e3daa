/*
 * Wraps one rewarded-video placement from the GDT SDK: it loads the ad on demand, presents it, and
 * passes reward and close events to caller callbacks. When a caller asks to show and a valid
 * cached ad exists, it is presented at once. Otherwise the request is parked as a pending show,
 * which is fulfilled or refused when the SDK listener reports a load or an error. The inner
 * Listener changes the same Compose-observable flags and per-presentation fields that
 * beginPresentation sets and clearPresentedAd resets, so the state follows the order of SDK
 * callbacks. Each ended presentation triggers a reload attempt gated by a ten-second cooldown.
 */
package com.galtavio.app.colormaster.core.ads

import android.app.Activity
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import com.galtavio.app.colormaster.core.logging.AppLogger
import com.galtavio.app.colormaster.designsystem.Haptics

private const val TAG = "GdtRewardedAd"

/**
 * Owns one GDT [RewardVideoAD] placement.
 *
 * Compose-state observable: properties are backed by [mutableStateOf] so the sheet's controls
 * re-render when ad state changes.
 *
 * Loads are skipped while no activity is available or while [GdtSdk.started] is false
 * (consent gate / ui-testing).
 */
class RewardedAdController(
    private val posId: String,
    private val activityProvider: () -> Activity?,
) {
    /**
     * True from startLoad until onADLoad or onError; while true, no second load is started.
     */
    var isLoading by mutableStateOf(false)
        private set
    /**
     * True between beginPresentation and clearPresentedAd; while true, showAd refuses requests and
     * onError takes the presentation-failure path.
     */
    var isPresenting by mutableStateOf(false)
        private set
    /**
     * Set only in onADLoad, and only when nothing is presenting; cleared whenever the ad is
     * consumed, found invalid or dropped.
     */
    var isReady by mutableStateOf(false)
        private set

    /**
     * The ad created by the latest startLoad; it is replaced on each load and nulled once it is
     * presented, closed, failed or found invalid.
     */
    private var ad: RewardVideoAD? = null
    /**
     * Handlers for the ad currently on screen; clearPresentedAd nulls them, so SDK events arriving
     * after close have nothing to call.
     */
    private var onRewardForPresentedAd: (() -> Boolean)? = null
    private var onEarnedRewardDismissed: (() -> Unit)? = null
    /**
     * Holds at most one parked request; a later showAd before the load finishes overwrites it, and
     * the earlier caller's callbacks are dropped without being invoked.
     */
    private var pendingShow: PendingShow? = null
    private var presentedOnUnavailable: (() -> Unit)? = null
    /**
     * Marks a presentation that is itself a retry, so shouldAutoRetryPresentFailure allows at most
     * one retry per original show.
     */
    private var currentShowWasAutoRetry = false
    /**
     * Set only when the caller's reward handler returns true; it decides whether onRewardDismissed
     * runs when the ad closes.
     */
    private var didEarnReward = false
    private var didVideoComplete = false
    private var presentedSource: String? = null
    private var lastErrorMessage: String? = null
    /**
     * Wall-clock millis of the last load that reached the SDK; starts at 0, so the first cooldown
     * check always passes.
     */
    private var lastLoadAttemptAt = 0L

    private data class PendingShow(
        val source: String,
        val autoRetry: Boolean,
        val onReward: () -> Boolean,
        val onRewardDismissed: () -> Unit,
        val onUnavailable: () -> Unit,
    )

    /**
     * Loads only when no ad is ready, loading or presenting and the cooldown has elapsed. For
     * example, an attempt at 1_000 with now at 8_000 gives 7_000, which is under 10_000, so the
     * load is skipped.
     */
    fun loadAdIfNeededAfterCooldown(nowMillis: () -> Long = System::currentTimeMillis) {
        if (!isReady && !isLoading && !isPresenting && nowMillis() - lastLoadAttemptAt >= LOAD_COOLDOWN_MILLIS) {
            startLoad()
        }
    }

    /**
     * Returns true when an ad is already ready or loading. False means a load was just attempted,
     * including when startLoad declined for lack of an activity or SDK start.
     */
    fun loadAdIfNeeded(): Boolean {
        if (isReady || isLoading) return true
        startLoad()
        return false
    }

    /**
     * Returns false without changing any state when it cannot load, so showAd can refuse at once
     * instead of waiting for a listener callback that will not come.
     */
    private fun startLoad(): Boolean {
        val activity = activityProvider() ?: run {
            Log.w(TAG, "load skipped: no activity context")
            return false
        }
        if (!GdtSdk.started) {
            Log.w(TAG, "load skipped: GDT SDK not started (consent gate / ui-testing)")
            return false
        }
        // The timestamp is recorded before the SDK call, so the cooldown counts from this attempt
        // even if the load then fails.
        lastLoadAttemptAt = System.currentTimeMillis()
        isLoading = true
        lastErrorMessage = null
        AppLogger.log("ad_reward_load_started", AppLogger.content(mapOf("adUnitID" to posId)))
        // Each ad gets a fresh inner Listener, and every Listener instance writes to this
        // controller's shared fields.
        val rewardedAd = RewardVideoAD(activity, posId, Listener(), true)
        rewardedAd.loadAD()
        ad = rewardedAd
        return true
    }

    fun showAd(
        source: String,
        autoRetry: Boolean = false,
        onReward: () -> Boolean,
        onRewardDismissed: () -> Unit,
        onUnavailable: () -> Unit = {},
    ) {
        if (isPresenting) {
            logShowFailed(source, "not_ready", "already presenting", autoRetry = autoRetry)
            onUnavailable()
            return
        }
        val current = ad
        // A ready ad that has already been shown or is no longer valid is discarded, and the
        // request falls through to load a replacement.
        if (isReady && current != null) {
            if (isAdValidForShow(current)) {
                beginPresentation(current, source, autoRetry, onReward, onRewardDismissed, onUnavailable)
                return
            }
            ad = null
            isReady = false
        }
        // When a load is already running, the parked request just waits for that load's onADLoad
        // or onError.
        pendingShow = PendingShow(source, autoRetry, onReward, onRewardDismissed, onUnavailable)
        // If startLoad declines, the parked request is withdrawn and the caller is told at once,
        // quoting any error message left from a previous failed load.
        if (!isLoading && !startLoad()) {
            pendingShow = null
            logShowFailed(source, "not_ready", lastErrorMessage ?: "ad unavailable", autoRetry = autoRetry)
            onUnavailable()
        }
    }

    /**
     * An SDK exception during the check counts as invalid, so the ad is discarded instead of the
     * exception escaping the show path.
     */
    private fun isAdValidForShow(candidate: RewardVideoAD): Boolean = try {
        // A cached, not-yet-shown ad is presentable.
        !candidate.hasShown() && candidate.isValid
    } catch (error: Exception) {
        Log.w(TAG, "validity check failed: ${error.message}")
        false
    }

    private fun beginPresentation(
        target: RewardVideoAD,
        source: String,
        autoRetry: Boolean,
        onReward: () -> Boolean,
        onRewardDismissed: () -> Unit,
        onUnavailable: () -> Unit,
    ) {
        // All per-presentation state is set before showAD, so callbacks fired during or after
        // showAD find this presentation's handlers.
        isPresenting = true
        isReady = false
        didEarnReward = false
        didVideoComplete = false
        onRewardForPresentedAd = onReward
        onEarnedRewardDismissed = onRewardDismissed
        presentedOnUnavailable = onUnavailable
        presentedSource = source
        currentShowWasAutoRetry = autoRetry
        lastErrorMessage = null
        val content = mutableMapOf("source" to source)
        if (autoRetry) content["autoRetry"] = "true"
        AppLogger.log("ad_reward_show_started", AppLogger.content(content))
        // A synchronous throw from showAD is handled like an SDK presentation error, with code 0.
        try {
            target.showAD()
        } catch (error: Exception) {
            handlePresentError(error.message ?: error::class.java.simpleName, 0)
        }
    }

    /**
     * Every show failure is logged, but only "not_ready" failures also give a warning haptic.
     */
    private fun logShowFailed(source: String, reason: String, error: String = "", code: Int? = null, autoRetry: Boolean) {
        val content = mutableMapOf<String, Any>("source" to source, "reason" to reason)
        if (error.isNotEmpty()) content["error"] = error
        if (code != null) content["code"] = code
        if (autoRetry) content["autoRetry"] = "true"
        AppLogger.log("ad_reward_show_failed", AppLogger.content(content))
        if (reason == "not_ready") Haptics.notifyWarning()
    }

    /**
     * Handlers are captured before clearPresentedAd wipes them. A first failure with a non-empty
     * source and both handlers retries through showAd with autoRetry=true, which marks the next
     * presentation so a second failure goes to onUnavailable instead. The retry passes the
     * caller's onUnavailable on, so a retry that fails or cannot load still tells the caller.
     */
    private fun handlePresentError(message: String, code: Int) {
        val source = presentedSource.orEmpty()
        val reward = onRewardForPresentedAd
        val dismissed = onEarnedRewardDismissed
        val autoRetry = shouldAutoRetryPresentFailure(
            alreadyRetried = currentShowWasAutoRetry,
            source = source,
            rewardHandlerAvailable = reward != null && dismissed != null,
        )
        logShowFailed(source, "present_failed", message, code, currentShowWasAutoRetry)
        if (autoRetry) {
            AppLogger.log("ad_reward_show_failed", AppLogger.content(mapOf(
                "source" to source,
                "reason" to "present_failed",
                "willAutoRetry" to "true",
            )))
        }
        val onUnavailable = presentedOnUnavailable
        clearPresentedAd()
        when {
            autoRetry && reward != null && dismissed != null -> {
                AppLogger.log("ad_reward_show_retry", AppLogger.content(mapOf("source" to source, "error" to message)))
                showAd(source, autoRetry = true, onReward = reward, onRewardDismissed = dismissed, onUnavailable = onUnavailable ?: {})
            }
            onUnavailable != null -> onUnavailable()
        }
    }

    /**
     * The reward flag and dismissal callback are copied before the reset, so the callback runs
     * only after isPresenting is false and may itself call showAd.
     */
    private fun clearPresentedAd() {
        val didEarnReward = this.didEarnReward
        val onEarnedRewardDismissed = this.onEarnedRewardDismissed
        ad = null
        isPresenting = false
        isReady = false
        this.didEarnReward = false
        didVideoComplete = false
        this.onEarnedRewardDismissed = null
        onRewardForPresentedAd = null
        presentedOnUnavailable = null
        presentedSource = null
        currentShowWasAutoRetry = false
        if (didEarnReward) onEarnedRewardDismissed?.invoke()
        // This runs after the dismissal callback, so if that callback started a load, this call
        // finds isLoading set and does nothing.
        loadAdIfNeededAfterCooldown()
    }

    /**
     * Writes only when debug logging is enabled for TAG.
     */
    private fun debug(message: String) {
        if (Log.isLoggable(TAG, Log.DEBUG)) Log.d(TAG, "[$posId] $message")
    }

    private inner class Listener : RewardVideoADListener {
        override fun onADLoad() {
            isLoading = false
            // A load that finishes while another ad is on screen does not mark the controller
            // ready.
            isReady = !isPresenting
            debug("load succeeded: ready=$isReady")
            AppLogger.log("ad_reward_load_succeeded", AppLogger.content(mapOf("adUnitID" to posId)))
            // The parked request is consumed here: it is presented if the loaded ad is still
            // valid, and otherwise refused as "loaded ad invalid".
            val show = pendingShow
            if (show != null) {
                pendingShow = null
                val loadedAd = ad
                if (loadedAd != null && isAdValidForShow(loadedAd)) {
                    beginPresentation(loadedAd, show.source, show.autoRetry, show.onReward, show.onRewardDismissed, show.onUnavailable)
                } else {
                    logShowFailed(show.source, "not_ready", "loaded ad invalid", autoRetry = show.autoRetry)
                    ad = null
                    isReady = false
                    show.onUnavailable()
                }
            }
        }

        override fun onVideoCached() {
            debug("video cached")
        }

        override fun onADShow() {
            debug("ad showed: source=$presentedSource")
            AppLogger.log("ad_reward_showed", AppLogger.content(mapOf("source" to presentedSource.orEmpty())))
        }

        override fun onADExpose() {
            debug("ad exposed: source=$presentedSource")
            AppLogger.log("ad_reward_exposed", AppLogger.content(mapOf("source" to presentedSource.orEmpty())))
            // Reading ecpm is wrapped so an SDK failure skips the revenue event instead of
            // throwing from the callback.
            runCatching { ad?.ecpm }.onSuccess { ecpm ->
                AppLogger.log("ad_revenue_paid", revenueEventContent(posId, ecpm))
            }
        }

        /**
         * The reward counts as earned only if the caller's handler returns true; false or no
         * handler means onRewardDismissed will not run on close.
         */
        override fun onReward(map: MutableMap<String, Any?>?) {
            debug("reward granted: source=$presentedSource")
            AppLogger.log("ad_reward_granted", AppLogger.content(mapOf("source" to presentedSource.orEmpty())))
            if (onRewardForPresentedAd?.invoke() == true) {
                didEarnReward = true
                Haptics.notifySuccess()
            }
            lastErrorMessage = null
        }

        override fun onADClick() {
            debug("ad clicked: source=$presentedSource")
            AppLogger.log("ad_reward_clicked", AppLogger.content(mapOf("source" to presentedSource.orEmpty())))
        }

        override fun onVideoComplete() {
            debug("video complete: source=$presentedSource")
            didVideoComplete = true
            AppLogger.log("ad_reward_video_complete", AppLogger.content(mapOf("source" to presentedSource.orEmpty())))
        }

        /**
         * "Incomplete" is logged only when the video neither completed nor earned a reward; the
         * state is cleared either way.
         */
        override fun onADClose() {
            debug("ad closed: source=$presentedSource, earnedReward=$didEarnReward")
            if (!didVideoComplete && !didEarnReward) {
                AppLogger.log("ad_reward_video_incomplete", AppLogger.content(mapOf("source" to presentedSource.orEmpty())))
            }
            clearPresentedAd()
        }

        /**
         * Serves both load and presentation failures, and isPresenting tells them apart; a null
         * AdError becomes code -1 and the message "unknown".
         */
        override fun onError(adError: AdError?) {
            val errorCode = adError?.errorCode ?: -1
            val errorMsg = adError?.errorMsg ?: "unknown"
            isLoading = false
            lastErrorMessage = errorMsg
            if (isPresenting) {
                handlePresentError(errorMsg, errorCode)
                return
            }
            ad = null
            isReady = false
            debug("load failed: code=$errorCode message=$errorMsg")
            AppLogger.log("ad_reward_load_failed", AppLogger.content(mapOf(
                "adUnitID" to posId, "domain" to "GDT", "code" to errorCode, "message" to errorMsg,
            )))
            // A failed load refuses any parked request, passing along the SDK code and message.
            val show = pendingShow
            if (show != null) {
                pendingShow = null
                logShowFailed(show.source, "not_ready", errorMsg, errorCode, show.autoRetry)
                show.onUnavailable()
            }
        }
    }

    companion object {
        /**
         * Applied only by loadAdIfNeededAfterCooldown; loadAdIfNeeded and showAd start loads
         * without checking it.
         */
        const val LOAD_COOLDOWN_MILLIS = 10_000L

        /** Present-time SDK failure should auto-retry only once, only through showAd(), and only if a reward handler exists. */
        fun shouldAutoRetryPresentFailure(
            alreadyRetried: Boolean,
            source: String,
            rewardHandlerAvailable: Boolean,
        ): Boolean = !alreadyRetried && source.isNotEmpty() && rewardHandlerAvailable

        /**
         * The value is ecpmCents divided by 100, so 1234 gives "12.34" and null gives "0.0"; an
         * empty posId is reported as "unknown".
         */
        fun revenueEventContent(posId: String, ecpmCents: Int?): String =
            AppLogger.content(mapOf(
                "adUnitID" to posId.ifEmpty { "unknown" },
                "value" to ((ecpmCents ?: 0) / 100.0).toString(),
                "currency" to "CNY",
                "precision" to "estimated",
                "network" to "gdt",
            ))
    }
}
