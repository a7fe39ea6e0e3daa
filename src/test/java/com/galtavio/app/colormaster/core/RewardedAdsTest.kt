package com.galtavio.app.colormaster.core

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtavio.app.colormaster.core.taptap.TapTapService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import android.os.Looper
import java.time.Duration
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith

/** Rewarded ads through the GDT stand-in, started by the app after consent and driven from their buttons. */
@RunWith(AndroidJUnit4::class)
class RewardedAdsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** Lets the stand-in's main-looper callbacks and the frame that applies their state changes run, and the toast appear, well inside its 1.9 s. */
    private fun settle() = repeat(3) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        compose.waitForIdle()
        compose.mainClock.advanceTimeBy(300)
    }

    @Test
    fun dailyBarClaimThenPigmentAd() {
        freshProcess()
        val engine = engineOf(launchAndAgree(compose))
        assertEquals(TapTapService.Gate.ALLOWED, TapTapService.gate)
        assertEquals(60, engine.pigment)
        // Before the claim the bar offers no ad.
        compose.onNodeWithText("+30").assertDoesNotExist()

        compose.onNodeWithText("+10").performClick()
        idle(compose)
        assertEquals(70, engine.pigment)
        compose.onNodeWithText("今日补给已领取").assertExists()

        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("+30").performClick()
        settle()
        assertEquals(100, engine.pigment)
        assertEquals(1, engine.rewardedAdGrantCount)
        compose.onNodeWithText("获得 30 颜料", substring = true).assertExists()
        compose.onNodeWithText("100").assertExists()
    }

    @Test
    fun hintButtonShowsAdAndHighlights() {
        freshProcess()
        val engine = engineOf(launchAndAgree(compose))
        startFromCard(compose, "1")
        assertNull(engine.hintHighlight)
        assertEquals(5, engine.hintsRemaining)
        compose.mainClock.autoAdvance = false
        compose.onNodeWithContentDescription("提示").performClick()
        settle()
        val hint = engine.hintHighlight!!
        assertEquals(hint.to, engine.slots[hint.from])
        assertEquals(4, engine.hintsRemaining)
        compose.onNodeWithText("已标出一个错位的色块", substring = true).assertExists()
    }
}
