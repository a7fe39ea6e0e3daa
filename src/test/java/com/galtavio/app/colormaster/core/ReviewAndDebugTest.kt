/*
 * ReviewPromptManager runs here with an injected clock, app version and TestScope, and the tests
 * count prompts through promptTick. promptsAfterMilestone builds a new manager over the same
 * preferences each time, so the records of earlier prompts throttle later ones. DebugUnlockTracker
 * gets an injected clock, and the tests check that its six-toggle sequence completes only in order
 * and within the window.
 */
package com.galtavio.app.colormaster.core

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtavio.app.colormaster.core.debug.DebugUnlockTracker
import com.galtavio.app.colormaster.core.debug.DebugUnlockTracker.Toggle
import com.galtavio.app.colormaster.core.review.ReviewMilestone
import com.galtavio.app.colormaster.core.review.ReviewPromptManager
import com.galtavio.app.colormaster.core.storage.SharedPreferencesStorage
import kotlinx.coroutines.test.TestScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** ReviewPromptManager throttling and delay, and the DebugUnlockTracker six-toggle sequence. */
@RunWith(AndroidJUnit4::class)
class ReviewAndDebugTest {
    /**
     * One day in milliseconds. The base time is an arbitrary fixed instant in epoch milliseconds.
     */
    private val day = 86_400_000L
    private var now = 1_700_000_000_000L
    private var version = "1.0.0"
    private val scope = TestScope()
    private val storage = SharedPreferencesStorage(ApplicationProvider.getApplicationContext())

    private fun manager() = ReviewPromptManager(
        storage = storage,
        versionProvider = { version },
        nowMillis = { now },
        uiTesting = false,
        scope = scope,
    )

    /** Registers a milestone on a fresh manager over the same storage and returns its promptTick after the delay. */
    private fun promptsAfterMilestone(): Int {
        val manager = manager()
        manager.registerMilestone(ReviewMilestone.FIRST_WALL_CLEARED)
        scope.testScheduler.advanceUntilIdle()
        return manager.promptTick
    }

    @Test
    fun reviewPromptIsDelayedAndThrottledByLifetimeVersionAndCooldown() {
        val manager = manager()
        manager.registerMilestone(ReviewMilestone.LAYER1_COMPLETE)
        // No prompt yet at 1.9 s, so the prompt is delayed until after that point.
        scope.testScheduler.advanceTimeBy(1_900)
        assertEquals(0, manager.promptTick)
        scope.testScheduler.advanceUntilIdle()
        assertEquals(1, manager.promptTick)

        // 91 days later on the same version, there is no prompt.
        now += 91 * day
        assertEquals("same version", 0, promptsAfterMilestone())
        version = "1.1.0"
        // A new version at 89 days is still inside the cooldown. At 91 days it prompts, so the
        // cooldown ends between those two.
        now -= 2 * day
        assertEquals("89 days later", 0, promptsAfterMilestone())
        now += 2 * day
        assertEquals(1, promptsAfterMilestone())
        version = "1.2.0"
        // After two prompts, a further version and 400 more days still give none.
        now += 400 * day
        assertEquals("lifetime cap", 0, promptsAfterMilestone())
    }

    @Test
    fun reviewPromptWaitsForACalmSceneAndGivesUp() {
        // The calm check reports false, false, then true, so the prompt shows on the third check
        // and the scene is not checked again.
        var calmChecks = 0
        val manager = ReviewPromptManager(
            storage = storage,
            versionProvider = { version },
            nowMillis = { now },
            uiTesting = false,
            scope = scope,
            isSceneCalm = { calmChecks++ >= 2 },
        )
        manager.registerMilestone(ReviewMilestone.FIRST_WALL_CLEARED)
        scope.testScheduler.advanceUntilIdle()
        assertEquals(1, manager.promptTick)
        assertEquals(3, calmChecks)

        // A manager whose scene is never calm gives up without prompting.
        val restless = ReviewPromptManager(
            storage = SharedPreferencesStorage(ApplicationProvider.getApplicationContext()),
            versionProvider = { "2.0.0" },
            nowMillis = { now + 100 * day },
            uiTesting = false,
            scope = scope,
            isSceneCalm = { false },
        )
        restless.registerMilestone(ReviewMilestone.FIRST_WALL_CLEARED)
        scope.testScheduler.advanceUntilIdle()
        assertEquals(0, restless.promptTick)
        // Nothing was recorded, so a calm scene may still prompt.
        now += 100 * day
        // 100 days and a new version clear the cooldown and per-version limits left by the first
        // prompt.
        version = "2.0.0"
        assertEquals(1, promptsAfterMilestone())
    }

    private val sequence = listOf(
        Toggle.SOUND to false,
        Toggle.PERSONALIZED_ADS to false,
        Toggle.SOUND to true,
        Toggle.SOUND to false,
        Toggle.SOUND to true,
        Toggle.PERSONALIZED_ADS to true,
    )

    @Test
    fun debugSequenceCompletesOnlyInOrderWithinTheWindow() {
        var clock = 0L
        val tracker = DebugUnlockTracker(nowMillis = { clock })
        // onToggle returns true only for the step that completes the sequence.
        fun play(steps: List<Pair<Toggle, Boolean>>) = steps.map { (toggle, enabled) -> tracker.onToggle(toggle, enabled) }

        assertEquals(List(5) { false } + true, play(sequence))
        // Progress resets after a completion, so the same six steps complete again.
        assertEquals("again after completing", true, play(sequence).last())

        // Wrong third step: progress drops, the rest of the sequence no longer completes.
        assertFalse(play(sequence.take(2) + (Toggle.PERSONALIZED_ADS to true) + sequence.drop(2)).last())
        // A wrong step that is itself the first step restarts the sequence from it.
        assertTrue(play(sequence.take(2) + sequence).last())

        // The window runs from the first step; one millisecond past it resets progress.
        play(sequence.take(5))
        clock += DebugUnlockTracker.WINDOW_MILLIS + 1
        assertFalse(play(sequence.drop(5)).last())
        play(sequence.take(5))
        // Exactly WINDOW_MILLIS after the first step still completes, so the boundary itself is
        // inside the window.
        clock += DebugUnlockTracker.WINDOW_MILLIS
        assertTrue(play(sequence.drop(5)).last())
    }
}
