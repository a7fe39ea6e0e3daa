/*
 * Covers the game's screens end to end through MainActivity, asserting both the UI text and the
 * GameEngine fields behind it. Most tests go through launchForUiTesting, which starts from a fresh
 * process with the ui-testing extra and returns the activity's engine. After that, the tests work
 * by clicks and drags on the Compose tree or by direct engine calls inside runOnIdle. Pigment
 * amounts are followed across steps: 60 at the start, minus each level's entry cost, plus each
 * win's reward. The decline test launches without the extra so that the consent dialog appears.
 */
package com.galtavio.app.colormaster.features

import android.content.Context
import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtavio.app.colormaster.MainActivity
import com.galtavio.app.colormaster.core.ads.GdtSdk
import com.galtavio.app.colormaster.core.audio.GameAudio
import com.galtavio.app.colormaster.core.engine.GameEngine
import com.galtavio.app.colormaster.core.engine.UiTestingFlags
import com.galtavio.app.colormaster.core.drawn
import com.galtavio.app.colormaster.core.engineOf
import com.galtavio.app.colormaster.core.freshProcess
import com.galtavio.app.colormaster.core.idle
import com.galtavio.app.colormaster.core.solve
import com.galtavio.app.colormaster.core.startFromCard
import com.galtavio.app.colormaster.features.content.PrivacyConsentStore
import com.qq.e.comm.managers.setting.GlobalSetting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** The game's UI jobs driven through MainActivity: consent decline, challenge card, win, step-limit fail, exit dialog, settings. */
@RunWith(AndroidJUnit4::class)
class UiJobsTest {
    /**
     * No activity is started by the rule; the launches below attach MainActivity, and the rule
     * finds its content.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /** The flag is process-wide; later classes that build an engine directly expect a normal launch. */
    @After
    fun normalLaunchAfter() {
        UiTestingFlags.enabled = false
    }

    /**
     * Set inside onActivity by each launch; pixelAt and engineOf(activity) need a launch to have
     * run first.
     */
    private lateinit var activity: MainActivity

    /** Launches with the ui-testing extra (fresh progress, no consent, gate or ads) and waits out the splash. */
    private fun launchForUiTesting(): GameEngine {
        freshProcess()
        val intent = Intent(context, MainActivity::class.java).putExtra("ui-testing", true)
        ActivityScenario.launch<MainActivity>(intent).onActivity { activity = it }
        // The 2 s clock advance outlasts the splash, and idle then lets the home screen settle.
        compose.mainClock.advanceTimeBy(2_000)
        idle(compose)
        return engineOf(activity)
    }

    /** The colour drawn at [point] of the screen, which Robolectric lays out at one pixel per dp. */
    private fun pixelAt(point: Offset): Int = compose.runOnIdle { activity.drawn() }.getPixel(point.x.toInt(), point.y.toInt())

    @Test
    fun declineConsentAsksThenClosesTheApp() {
        freshProcess()
        // Launched without the ui-testing extra, so the consent dialog shows.
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        compose.mainClock.advanceTimeBy(2_000)

        compose.onNodeWithText("不同意").performClick()
        compose.onNodeWithText("确定不同意？").assertExists()
        // Backing out of the confirmation returns to the consent dialog and leaves the activity
        // running.
        compose.onNodeWithText("再看看").performClick()
        compose.onNodeWithText("同意").assertExists()
        assertFalse(activity.isFinishing)

        compose.onNodeWithText("不同意").performClick()
        compose.onNodeWithText("退出游戏").performClick()
        idle(compose)
        assertTrue(activity.isFinishing)
        // Leaving through a decline stores no decision, so the next launch asks again.
        assertFalse(PrivacyConsentStore.isDecided(context))
    }

    @Test
    fun challengeCardCancelsAndStartChargesEntryCost() {
        val engine = launchForUiTesting()
        assertEquals(60, engine.pigment)
        // A locked level opens nothing.
        compose.onNodeWithText("2").performClick()
        compose.onNodeWithText("开始挑战").assertDoesNotExist()

        compose.onNodeWithText("1").performClick()
        compose.onNodeWithText("第 1-1 关").assertExists()
        compose.onNodeWithText("入场费用").assertExists()
        compose.onNodeWithText("5 颜料").assertExists()
        // Cancelling the card charges nothing: pigment stays at 60.
        compose.onNodeWithContentDescription("取消挑战").performClick()
        idle(compose)
        compose.onNodeWithText("开始挑战").assertDoesNotExist()
        assertEquals(60, engine.pigment)

        startFromCard(compose, "1")
        // Starting level 1-1 charges its entry cost: 60 − 5 = 55.
        assertEquals(55, engine.pigment)
        compose.onNodeWithText("第 1-1 关 · 晨曦").assertExists()
    }

    /**
     * NATIVE graphics mode makes Robolectric draw real pixels, which pixelAt reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun solvingLevelShowsWinAndNextLevelStartsTheFollowingOne() {
        val engine = launchForUiTesting()
        startFromCard(compose, "1")
        // Level 1-1 is three tiles wide; dragging the centre tile one cell right swaps it there.
        val screen = compose.onRoot().fetchSemanticsNode().size
        val centre = Offset(screen.width / 2f, screen.height / 2f)
        // One cell is a third of the screen width; on a 360-dp-wide screen the drag moves 120 px.
        val cell = Offset(screen.width / 3f, 0f)
        compose.onRoot().performTouchInput { down(centre); moveBy(cell); up() }
        idle(compose)
        // The single drag counts as one move.
        assertEquals(1, engine.moves)
        solve(compose, engine)
        assertTrue(engine.won)
        // The won board is locked: a drag no longer lifts the tile under the finger.
        val resting = pixelAt(centre)
        compose.onRoot().performTouchInput { down(centre); moveBy(cell) }
        idle(compose)
        assertEquals(resting, pixelAt(centre))
        // The finger is lifted only after the pixel check, so the check sees the board mid-drag.
        compose.onRoot().performTouchInput { up() }
        // The action bar slides in about 2.9 s after the win; its effect's delays need the looper run between steps.
        repeat(8) {
            compose.mainClock.advanceTimeBy(500)
            idle(compose)
        }
        // onFirst is used because the text can match more than one node.
        compose.onAllNodesWithText("过关！").onFirst().assertExists()
        compose.onAllNodesWithText("获得 14 颜料", substring = true).onFirst().assertExists()
        // The win reward of 14 is added to the 55 left after entry: 55 + 14 = 69.
        assertEquals(69, engine.pigment)

        compose.onAllNodesWithText("下一关").onFirst().performClick()
        idle(compose)
        // levelIndex is zero-based, so index 1 is level 1-2, and starting it charges 5 again: 69 −
        // 5 = 64.
        assertEquals(1, engine.levelIndex)
        assertFalse(engine.won)
        assertEquals(64, engine.pigment)
        compose.onNodeWithText("第 1-2 关", substring = true).assertExists()
    }

    @Test
    fun stepLockFailsWhenStepsRunOut() {
        val engine = launchForUiTesting()
        // Unlocks up to index 30 so that the second tier's first level can be opened.
        compose.runOnIdle { engine.unlockedLevel = 30 }
        compose.onNodeWithText("第 2 层").performClick()
        idle(compose)
        startFromCard(compose, "1")
        assertEquals(30, engine.levelIndex)
        // Tier 2, level 1 is levelIndex 30, and its entry takes 10 of the starting 60.
        assertEquals(50, engine.pigment)

        // This level must have a step limit; the !! fails the test if it has none.
        val limit = engine.level.stepLimit!!
        compose.runOnIdle {
            // Two tiles already in their correct places are swapped back and forth. The other
            // misplaced tiles stay put, so no swap can complete the board, and using up the limit
            // ends in failure, not a win.
            val (first, second) = engine.level.movable.filter { engine.isCorrect(it) }.take(2)
            // Each pair of taps is one swap, so exactly `limit` pairs spend every step and leave
            // remainingMoves at 0.
            repeat(limit) {
                engine.tap(first)
                engine.tap(second)
            }
        }
        assertTrue(engine.failed)
        assertFalse(engine.won)
        assertEquals(0, engine.remainingMoves)
        // The engine already reports failure; idle lets the UI show the fail dialog.
        idle(compose)
        compose.onNodeWithText("挑战失败").assertExists()
        compose.onNodeWithText("步数已用完（上限 $limit 步）。").assertExists()

        // substring because the button's text goes beyond this phrase.
        compose.onNodeWithText("返回首页", substring = true).performClick()
        idle(compose)
        compose.onNodeWithText("还原色彩渐变").assertExists()
    }

    @Test
    fun backMidLevelAsksBeforeLeaving() {
        launchForUiTesting()
        startFromCard(compose, "1")

        compose.onNodeWithContentDescription("返回关卡列表").performClick()
        idle(compose)
        compose.onNodeWithText("离开本关？").assertExists()
        compose.onNodeWithText("现在离开，本关进度不会保存。").assertExists()
        // Continuing closes the prompt and keeps the level on screen.
        compose.onNodeWithText("继续游戏").performClick()
        idle(compose)
        compose.onNodeWithText("离开本关？").assertDoesNotExist()
        compose.onNodeWithText("第 1-1 关 · 晨曦").assertExists()

        compose.onNodeWithContentDescription("返回关卡列表").performClick()
        idle(compose)
        // Leaving returns to the level list and drops the running level.
        compose.onNodeWithText("离开").performClick()
        idle(compose)
        compose.onNodeWithText("还原色彩渐变").assertExists()
        compose.onNodeWithText("第 1-1 关 · 晨曦").assertDoesNotExist()
    }

    @Test
    fun settingsTogglesPrivacyPageAndDebugSequence() {
        val engine = launchForUiTesting()
        compose.onNodeWithContentDescription("设置").performClick()
        idle(compose)
        // Finders are resolved again on each action, so they stay valid while the settings content
        // recomposes.
        val sound = compose.onNodeWithContentDescription("音效开关")
        val ads = compose.onNodeWithText("个性化广告")

        sound.performClick()
        assertFalse(GameAudio.isSoundEnabled)
        ads.performClick()
        assertFalse(GdtSdk.isPersonalizedAdsEnabled(context))
        // With personalized ads off, 1 is handed to GlobalSetting; 1 means non-personalized.
        assertEquals(1, GlobalSetting.getPersonalizedState())
        assertFalse(engine.debugAllCleared)

        // The rest of the sequence: sound on, off, on, then ads on.
        repeat(3) { sound.performClick() }
        assertFalse(engine.debugAllCleared)
        ads.performClick()
        assertTrue(engine.debugAllCleared)
        assertTrue(GameAudio.isSoundEnabled)
        assertTrue(GdtSdk.isPersonalizedAdsEnabled(context))
        // Turning personalized ads back on hands GlobalSetting 0.
        assertEquals(0, GlobalSetting.getPersonalizedState())

        compose.onNodeWithText("查看隐私政策").performScrollTo().performClick()
        idle(compose)
        compose.onNodeWithText("隐私政策").assertExists()
        // Scrolled first, since the privacy page can put the back button below the visible area.
        compose.onNodeWithText("返回设置").performScrollTo().performClick()
        idle(compose)
        compose.onNodeWithText("隐私政策").assertDoesNotExist()
        compose.onNodeWithContentDescription("关闭设置").performClick()
        idle(compose)
        // The settings panel is closed, so its ad toggle is gone.
        compose.onNodeWithText("个性化广告").assertDoesNotExist()

        // Every level now counts as cleared: a tap starts level 2 at once, free.
        compose.onNodeWithText("2").performClick()
        idle(compose)
        assertEquals(1, engine.levelIndex)
        // Pigment stays at 60 because no entry cost was charged for level 2 (index 1).
        assertEquals(60, engine.pigment)
    }
}
