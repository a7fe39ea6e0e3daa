/*
 * Rewarded ads are driven here through their buttons after a fresh launch with consent. mainClock
 * auto-advance is turned off, so settle alone moves time and the toast is still shown when it is
 * checked. The tests look at pigment, the ad grant count, the hint allowance and the highlight,
 * and the toast text. The last test swaps the preloaded hint ad, by reflection, for one whose show
 * reports an error. It also clears the ad SDK's started flag, so the retry's load fails as well.
 */
package com.galtavio.app.colormaster.core

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtavio.app.colormaster.core.ads.AdCoordinator
import com.galtavio.app.colormaster.core.ads.GdtSdk
import com.galtavio.app.colormaster.core.taptap.TapTapService
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.util.AdError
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
        // A fresh install starts with 60 pigment, and the bar offers only the daily claim.
        assertEquals(60, engine.pigment)
        // Before the claim the bar offers no ad.
        compose.onNodeWithText("+30").assertDoesNotExist()

        // The daily claim adds 10, giving 70, and only then is the +30 ad button shown.
        compose.onNodeWithText("+10").performClick()
        idle(compose)
        assertEquals(70, engine.pigment)
        compose.onNodeWithText("今日补给已领取").assertExists()

        // Three settle rounds advance the clock 900 ms, well inside the toast's 1.9 s.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("+30").performClick()
        settle()
        // The ad grant adds 30, so 70 becomes 100, and the count becomes 1.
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
        // The highlight points to the home of the tile at hint.from and uses one of the five
        // hints.
        assertEquals(4, engine.hintsRemaining)
        compose.onNodeWithText("已标出一个错位的色块", substring = true).assertExists()
    }

    @Test
    fun hintAdThatFailsToPresentAndThenToReloadSaysUnavailable() {
        freshProcess()
        val activity = launchAndAgree(compose)
        val engine = engineOf(activity)
        startFromCard(compose, "1")
        val hintAds = rememberedBy<AdCoordinator>(activity).hintAds
        // The preloaded hint ad is swapped for one whose presentation the SDK reports as failed.
        val loaded = hintAds.f("ad").get(hintAds) as RewardVideoAD
        val controllerListener = loaded.f("listener").get(loaded) as RewardVideoADListener
        val failing = RewardVideoAD(activity, GdtSdk.hintPosId, object : RewardVideoADListener by controllerListener {
            override fun onADShow() = controllerListener.onError(AdError(4014, "present failed"))
            override fun onADExpose() {}
            override fun onReward(map: MutableMap<String, Any?>?) {}
            override fun onVideoComplete() {}
            override fun onADClose() {}
        }, true)
        hintAds.f("ad").set(hintAds, failing)
        // Loading the replacement lets it count as the ready ad before the hint button is pressed.
        failing.loadAD()
        idle(compose)
        // The retry's load fails too.
        GDTAdSdk.f("isStarted").set(null, false)
        compose.mainClock.autoAdvance = false
        compose.onNodeWithContentDescription("提示").performClick()
        settle()
        assertNull(engine.hintHighlight)
        // No highlight is set and no hint is used when both the show and the reload fail.
        assertEquals(5, engine.hintsRemaining)
        compose.onNodeWithText("广告暂时不可用，请稍后再试", substring = true).assertExists()
    }
}
