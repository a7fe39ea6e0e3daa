/*
 * LevelValidator is checked against LevelLibrary.levels. The shipped list must give no issues. A
 * copy with four deliberate breaks must give exactly the seven expected messages, which shows each
 * rule is reported once and nothing else fires.
 */
package com.galtavio.app.colormaster.core

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtavio.app.colormaster.core.levels.LevelLibrary
import com.galtavio.app.colormaster.core.levels.LevelValidator
import com.galtavio.app.colormaster.core.models.GameMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The shipped level list passes LevelValidator, and the validator reports broken levels. */
@RunWith(AndroidJUnit4::class)
class LevelsTest {
    @Test
    fun shippedLevelsHaveNoIssue() {
        assertEquals(emptyList<String>(), LevelValidator.validate(LevelLibrary.levels))
    }

    @Test
    fun validatorReportsBrokenLevels() {
        val levels = LevelLibrary.levels.toMutableList()
        // Making 1-1 step-lock with a limit of 1 breaks three rules at once: layer 1 purity, 1-1
        // staying classic, and the scramble depth.
        levels[0] = levels[0].copy(mode = GameMode.STEP_LOCK, stepLimit = 1)
        // 4 x 5 grid: slots 5 and 10 are diagonal, so no adjacent pair is left.
        levels[32] = levels[32].copy(movable = setOf(5, 10))
        // A reward equal to the entry cost is reported, so the reward has to be strictly greater.
        levels[40] = levels[40].copy(firstClearReward = levels[40].entryCost)
        // Dropping the last level gives both the total-count message and the layer 3 count
        // message.
        val issues = LevelValidator.validate(levels.dropLast(1))
        listOf(
            "Expected 90 levels, found 89.",
            "Layer 3 expected 30 levels, found 29.",
            "Layer 1 must stay pure classic, found classic, stepLock.",
            "Level 1-1 should stay classic in layer 1.",
            "Level 1-1 step limit is lower than its scramble depth.",
            "Level 2-3 mode adjacentFlow has no legal swap pair.",
            "Level 2-11 first clear reward should exceed entry cost.",
        ).forEach { assertTrue(it, it in issues) }
        assertEquals(7, issues.size)
    }
}
