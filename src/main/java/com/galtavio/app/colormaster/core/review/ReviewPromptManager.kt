/*
 * Decides whether a review prompt may be requested after a gameplay milestone and signals it by
 * incrementing the observable promptTick. registerMilestone cancels any earlier pending request,
 * checks persisted throttle state and launches schedulePrompt in the scope. The throttle state is
 * the prompt count, the last prompted version and the last prompt time. schedulePrompt waits,
 * rechecks throttling and retries while the scene is not calm. On success it records the prompt in
 * storage before incrementing promptTick.
 */
package com.galtavio.app.colormaster.core.review

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.galtavio.app.colormaster.core.engine.UiTestingFlags
import com.galtavio.app.colormaster.core.logging.AppLogger
import com.galtavio.app.colormaster.core.storage.GameStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Throttles, schedules and requests review prompts after milestones. */
class ReviewPromptManager(
    private val config: Config = Config(),
    private val storage: GameStorage,
    private val versionProvider: () -> String,
    private val nowMillis: () -> Long = { System.currentTimeMillis() },
    private val uiTesting: Boolean = UiTestingFlags.enabled,
    private val log: (message: String, content: String) -> Unit = AppLogger::log,
    private val scope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
    private val isSceneCalm: suspend () -> Boolean = { true },
) {
    /** Incremented each time a prompt is requested; observers react to the change. */
    var promptTick by mutableStateOf(0)
        private set

    // At most one scheduled prompt exists; each milestone replaces it.
    private var pendingJob: Job? = null
    // Skip reasons already logged by this instance, so repeated milestones log each reason once.
    private val loggedSkipReasons = mutableSetOf<String>()
    private val lastPromptAtKey = "cm.review.lastPromptAt"
    private val lastPromptVersionKey = "cm.review.lastPromptVersion"
    private val promptCountKey = "cm.review.promptCount"

    data class Config(
        val promptDelayMillis: Long = 2_000L,
        val retryDelayMillis: Long = 5_000L,
        val maxRetries: Int = 3,
        val cooldownDays: Double = 90.0,
        val maxLifetimePrompts: Int = 2,
    )

    /** Cancels any pending prompt and schedules a deferred, throttled one for [milestone]. */
    fun registerMilestone(milestone: ReviewMilestone) {
        /**
         * Cancelling first means a new milestone always drops an earlier scheduled prompt, even
         * when testing or throttling stops a new one.
         */
        pendingJob?.cancel()
        pendingJob = null
        if (uiTesting) return
        throttleReason()?.let { reason ->
            logSkipOnce(reason, milestone)
            return
        }

        log("review_prompt_eligible", AppLogger.content("milestone" to milestone.rawValue))
        pendingJob = scope.launch { schedulePrompt(milestone) }
    }

    private suspend fun schedulePrompt(milestone: ReviewMilestone) {
        var attempt = 0
        while (true) {
            // With defaults the scene is checked at 2, 7, 12 and 17 seconds, then the loop gives
            // up after the fourth non-calm check.
            delay(if (attempt == 0) config.promptDelayMillis else config.retryDelayMillis)
            // Throttle state may change during the delay, so it is checked again.
            if (throttleReason() != null) return
            if (isSceneCalm()) {
                // Recording happens before the tick, so observers reacting to the change already
                // see the prompt counted.
                recordPrompt()
                log("review_prompt_requested", AppLogger.content("milestone" to milestone.rawValue))
                promptTick += 1
                return
            }
            attempt += 1
            if (attempt > config.maxRetries) return
        }
    }

    /** null if a prompt may be requested now. */
    internal fun throttleReason(): String? {
        if (storage.getInt(promptCountKey) >= config.maxLifetimePrompts) return "lifetime"
        val lastVersion = storage.getString(lastPromptVersionKey)
        if (lastVersion != null && lastVersion == versionProvider()) return "version"
        // Stored in whole seconds; a value of zero or less skips the cooldown check.
        val lastAt = storage.getInt(lastPromptAtKey).toLong()
        if (lastAt > 0) {
            val elapsedSeconds = nowMillis() / 1_000 - lastAt
            // With the default 90 days the cooldown is 7,776,000 seconds.
            if (elapsedSeconds < (config.cooldownDays * 86_400).toLong()) return "cooldown"
        }
        return null
    }

    private fun recordPrompt() {
        // Seconds, matching the unit compared in throttleReason.
        storage.putInt(lastPromptAtKey, (nowMillis() / 1_000).toInt())
        storage.putString(lastPromptVersionKey, versionProvider())
        storage.putInt(promptCountKey, storage.getInt(promptCountKey) + 1)
    }

    private fun logSkipOnce(reason: String, milestone: ReviewMilestone) {
        if (reason in loggedSkipReasons) return
        loggedSkipReasons.add(reason)
        log("review_prompt_skipped", AppLogger.content("reason" to reason, "milestone" to milestone.rawValue))
    }
}
