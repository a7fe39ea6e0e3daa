/*
 * Runs one launch of MainActivity under Robolectric with native graphics and a hand-driven compose
 * clock. A text missing on the first frame must exist after 2000 ms, along with a second text; the
 * clock then runs freely, agree is clicked and level 1 is started, with each stage saved as a PNG.
 */
package com.galtavio.app.colormaster

import android.graphics.Bitmap
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtavio.app.colormaster.core.drawn
import com.galtavio.app.colormaster.core.freshProcess
import com.galtavio.app.colormaster.core.idle
import com.galtavio.app.colormaster.core.startFromCard
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** The start: MainActivity launched as a device would (no ui-testing extra), consent given, level 1 started; each screen is saved to target/screens. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Renders on the UI thread, then writes the bitmap; PNG is lossless, so the quality argument
     * of 100 does not change the file.
     */
    private fun shot(name: String) {
        val dir = File("target/screens").apply { mkdirs() }
        val bitmap = compose.runOnUiThread { compose.activity.drawn() }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun launchShowsSplashThenLevelSelectWithConsent() {
        freshProcess()
        // Paused before the first frame so the splash can be captured before any later frame runs.
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeByFrame()
        shot("1-splash")
        compose.onNodeWithText("还原色彩渐变").assertDoesNotExist()
        compose.mainClock.advanceTimeBy(2_000)
        compose.onNodeWithText("还原色彩渐变").assertExists()
        compose.onNodeWithText("隐私政策").assertExists()
        shot("2-level-select-consent")

        // Restored so the click and its recompositions settle without manual frame steps.
        compose.mainClock.autoAdvance = true
        compose.onNodeWithText("同意").performClick()
        idle(compose)
        shot("3-level-select")
        startFromCard(compose, "1")
        compose.onNodeWithText("第 1-1 关 · 晨曦").assertExists()
        shot("4-game")
    }
}
