/*
 * GameEngine is exercised here over real SharedPreferencesStorage, with no UI: each test builds an
 * engine, drives it through taps, drags, swaps and the pigment calls, and checks the state that
 * results. solve is the shared driver. It keeps moving the tile that belongs in the lowest
 * misplaced movable slot into that slot until the level is won. engineOnLevel turns on the debug
 * unlock first, so any level index can be started. Every engine reads the same preferences, so a
 * second engine built in a test sees what the first one saved.
 */
package com.galtavio.app.colormaster.core

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtavio.app.colormaster.core.engine.GameEngine
import com.galtavio.app.colormaster.core.engine.HintHighlight
import com.galtavio.app.colormaster.core.engine.UiTestingFlags
import com.galtavio.app.colormaster.core.models.ColorChannel
import com.galtavio.app.colormaster.core.models.GameMode
import com.galtavio.app.colormaster.core.review.ReviewMilestone
import com.galtavio.app.colormaster.core.storage.SharedPreferencesStorage
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** GameEngine as ContentView builds it: start, mode rules, wins and fails, pigment economy, unlocks and saved progress. */
@RunWith(AndroidJUnit4::class)
class GameEngineTest {
    /**
     * Each call wraps the application context's preferences in a new storage object, so engines
     * built in one test share saved progress, pigment and dates.
     */
    private fun newEngine() = GameEngine(SharedPreferencesStorage(ApplicationProvider.getApplicationContext()))

    @Before
    fun normalLaunch() {
        // UiTestingFlags is a process-wide flag. Resetting it before each test keeps a value set
        // elsewhere in the same process from changing how the engine starts.
        UiTestingFlags.enabled = false
    }

    /** Swaps the tile that belongs at the first misplaced position home, by tap-tap or by drag, until won. */
    private fun solve(engine: GameEngine, byDrag: Boolean = false) {
        // The 200-round cap ends the loop even if a swap is refused and no progress is made. Each
        // accepted round puts one more tile home.
        repeat(200) {
            if (engine.won) return
            // slots holds the tile id at each position, and a tile is home when its id equals its
            // index. If slot 3 is the lowest misplaced slot and tile 3 sits at slot 8, then home =
            // 3 and from = 8.
            val home = engine.level.movable.sorted().first { !engine.isCorrect(it) }
            val from = engine.slots.indexOf(home)
            if (byDrag) {
                engine.drag(from, home)
            } else {
                engine.tap(from)
                engine.tap(home)
            }
        }
    }

    /**
     * The debug unlock lifts the cap that startLevel applies from unlockedLevel. The assert
     * catches a start that silently stayed on another level. Ids are zero-based, so id 0 is level
     * 1-1.
     */
    private fun engineOnLevel(id: Int): GameEngine = newEngine().apply {
        enableDebugAllCleared(true)
        startLevel(id)
        assertEquals(id, levelIndex)
    }

    @Test
    fun startsOnLevelOneWithEveryMovableTileMisplacedAndCornersAnchored() {
        val engine = newEngine()
        assertEquals("1-1", engine.level.displayNumber)
        assertEquals(GameMode.CLASSIC, engine.level.mode)
        assertEquals(GameEngine.INITIAL_PIGMENT, engine.pigment)
        assertTrue(engine.level.movable.all { !engine.isCorrect(it) })
        // Slots outside movable are the fixed anchors, and level 1-1 is expected to have exactly
        // four of them, all in place and not movable.
        val corners = (0 until engine.level.tileCount).filter { it !in engine.level.movable }
        assertEquals(4, corners.size)
        assertTrue(corners.all { engine.isCorrect(it) && !engine.canMoveSlot(it) })
        val movable = engine.level.movable.first()
        assertFalse(engine.canSwap(corners[0], movable))
        // Tapping an anchor selects nothing.
        engine.tap(corners[0])
        assertNull(engine.selectedSlot)
        // A second tap on the selected slot clears the selection and makes no move, so moves stays
        // 0.
        engine.tap(movable)
        engine.tap(movable)
        assertNull(engine.selectedSlot)
        assertEquals(0, engine.moves)
        // A locked level stays locked: startLevel caps at unlockedLevel.
        engine.startLevel(5)
        assertEquals(0, engine.levelIndex)
    }

    @Test
    fun firstClearPaysUnlocksAndRecordsStatsAndReplayIsFree() {
        val engine = newEngine()
        val first = engine.levels[0]
        // Only index 0 is open at first, so the challenge on index 1 is refused. The pigment
        // assert below shows nothing was charged for it.
        assertFalse(engine.beginChallenge(engine.levels[1]))
        assertTrue(engine.beginChallenge(first))
        // The entry cost is taken when the challenge begins, before any move.
        assertEquals(GameEngine.INITIAL_PIGMENT - first.entryCost, engine.pigment)
        solve(engine)
        assertTrue(engine.won)
        val firstMoves = engine.moves
        // A first clear pays firstClearReward. The balance becomes INITIAL_PIGMENT - entryCost +
        // firstClearReward, and index 1 opens.
        assertEquals(first.firstClearReward, engine.lastCompletionReward)
        assertEquals(GameEngine.INITIAL_PIGMENT - first.entryCost + first.firstClearReward, engine.pigment)
        assertEquals(1, engine.unlockedLevel)
        assertEquals(firstMoves, engine.stats[0]?.bestMoves)
        assertEquals(true, engine.stats[0]?.firstClearRewardClaimed)
        // The leaderboard level is handed out once: 0 on the first consume, then null.
        assertEquals(0, engine.consumePendingLeaderboardLevel())
        assertNull(engine.consumePendingLeaderboardLevel())
        // After a win, hints are refused and taps no longer select.
        assertFalse(engine.canRequestHint)
        engine.tap(engine.level.movable.first())
        assertNull(engine.selectedSlot)

        val pigmentAfterWin = engine.pigment
        // A cleared level costs nothing to replay, and replaying it pays nothing.
        assertEquals(0, engine.challengeCost(first))
        assertTrue(engine.restartCurrentLevel())
        assertEquals(pigmentAfterWin, engine.pigment)
        solve(engine, byDrag = true)
        assertTrue(engine.won)
        assertEquals(0, engine.lastCompletionReward)
        assertEquals(pigmentAfterWin, engine.pigment)
        // bestMoves keeps the lower of the two runs.
        assertEquals(minOf(firstMoves, engine.moves), engine.stats[0]?.bestMoves)

        // nextLevel moves to index 1 and charges that level's entry cost.
        assertTrue(engine.nextLevel())
        assertEquals(1, engine.levelIndex)
        assertEquals(pigmentAfterWin - engine.levels[1].entryCost, engine.pigment)
    }

    @Test
    fun challengeRefusedWhenPigmentIsShort() {
        val engine = newEngine()
        // The balance is set one pigment short of the entry cost. The refusal must leave it
        // untouched.
        engine.pigment = engine.levels[0].entryCost - 1
        assertFalse(engine.canAffordChallenge(engine.levels[0]))
        assertFalse(engine.beginChallenge(engine.levels[0]))
        assertEquals(engine.levels[0].entryCost - 1, engine.pigment)
    }

    @Test
    fun reviewMilestonesOnFirstClearOfOneSevenAndLastOfLayerOne() {
        // reviewMilestone is worked out from its arguments alone. 1-7 gives FIRST_WALL_CLEARED,
        // 1-30 gives LAYER1_COMPLETE, and 1-8 gives nothing.
        assertEquals(ReviewMilestone.FIRST_WALL_CLEARED, GameEngine.reviewMilestone("1-7", 1, 1))
        assertEquals(ReviewMilestone.LAYER1_COMPLETE, GameEngine.reviewMilestone("1-30", 1, 2))
        assertNull(GameEngine.reviewMilestone("1-8", 1, 1))
        // Index 6 is level 1-7, so clearing it queues FIRST_WALL_CLEARED, and consuming hands it
        // out only once.
        val engine = engineOnLevel(6)
        solve(engine)
        assertEquals(ReviewMilestone.FIRST_WALL_CLEARED, engine.consumePendingReviewMilestone())
        assertNull(engine.consumePendingReviewMilestone())
        // Debug runs unlock everything but never queue a leaderboard submission.
        assertNull(engine.consumePendingLeaderboardLevel())
    }

    @Test
    fun adjacentFlowAllowsOnlyNeighbouringSwaps() {
        // The grid is 4 wide, so a slot is row * 4 + column.
        val engine = engineOnLevel(32)
        assertEquals(GameMode.ADJACENT_FLOW, engine.level.mode)
        assertEquals(4, engine.level.width)
        // 5 and 6 share a row, and 5 and 9 share a column, so both are neighbours.
        assertTrue(engine.canSwap(5, 6))
        assertTrue(engine.canSwap(5, 9))
        // 5 and 10 are diagonal. 7 and 8 are consecutive indices but sit at the end of row 1 and
        // the start of row 2. Slot 0 is an anchor.
        assertFalse(engine.canSwap(5, 10))
        assertFalse(engine.canSwap(7, 8))
        assertFalse(engine.canSwap(1, 0))
        assertFalse(engine.isSwapAllowed(5, 7))
        val before = engine.slots
        // A refused tap pair leaves the board and the move count as they were, but moves the
        // selection to the second slot.
        engine.tap(5)
        engine.tap(10)
        assertEquals(before, engine.slots)
        assertEquals(0, engine.moves)
        assertEquals(10, engine.selectedSlot)
        // Dragging between true neighbours is accepted and counts as one move.
        engine.drag(10, 9)
        assertEquals(1, engine.moves)
        assertEquals(before[10], engine.slots[9])
    }

    @Test
    fun stepLockFailsAtTheLimitAndSolvingWithinItWins() {
        val engine = engineOnLevel(30)
        assertEquals(GameMode.STEP_LOCK, engine.level.mode)
        val limit = engine.level.stepLimit!!
        // Two movable slots that are already correct are swapped back and forth, which uses up
        // moves without solving. After limit - 1 swaps, one move remains.
        val (a, b) = engine.level.movable.filter { engine.isCorrect(it) }.take(2)
        repeat(limit - 1) { engine.swap(a, b) }
        assertFalse(engine.failed)
        assertEquals(1, engine.remainingMoves)
        // The swap that reaches the limit fails the level. Later swaps change nothing, and hints
        // are refused.
        engine.swap(a, b)
        assertTrue(engine.failed)
        assertFalse(engine.won)
        assertEquals(0, engine.remainingMoves)
        val blocked = engine.slots
        engine.swap(a, b)
        assertEquals(blocked, engine.slots)
        assertFalse(engine.requestHint())

        // Restarting clears the failure and the move count, and solve finishes within the limit.
        engine.startLevel(30)
        solve(engine)
        assertTrue(engine.won)
        assertFalse(engine.failed)
        assertTrue(engine.moves <= limit)
    }

    @Test
    fun fadingGrowsWithMoves() {
        val engine = engineOnLevel(33)
        assertEquals(GameMode.FADING, engine.level.mode)
        // Fading starts at 0, so tiles show their exact target colour.
        assertEquals(0.0, engine.fadingAmount, 0.0)
        val tile = engine.slots[5]
        assertEquals(engine.targetColor(tile), engine.colorForTile(tile))
        // Swapping 5 and 6 twice puts the tiles back, but each swap still counts as a move and
        // raises the fading.
        engine.swap(5, 6)
        val once = engine.fadingAmount
        assertTrue(once > 0.0)
        engine.swap(5, 6)
        assertTrue(engine.fadingAmount > once)
        assertNotEquals(engine.targetColor(tile), engine.colorForTile(tile))
        // The shown colour is the target colour faded by the current amount.
        assertEquals(engine.targetColor(tile).faded(engine.fadingAmount), engine.colorForTile(tile))
    }

    @Test
    fun memoryFogHidesMisplacedCentreTilesOnly() {
        val engine = engineOnLevel(31)
        assertEquals(GameMode.MEMORY_FOG, engine.level.mode)
        // 4 x 5 grid: slot 9 lies at the centre, slot 1 on the top edge outside the fog circle.
        if (engine.isCorrect(9)) engine.swap(9, 1)
        assertTrue(engine.isFogged(9))
        if (engine.isCorrect(1)) engine.swap(1, 2)
        assertFalse(engine.isFogged(1))
        // Bringing tile 9 home lifts the fog from slot 9, so only misplaced centre tiles are
        // hidden.
        engine.swap(9, engine.slots.indexOf(9))
        assertFalse(engine.isFogged(9))
        // A fresh engine is on classic level 1-1, where nothing is fogged.
        assertFalse(newEngine().isFogged(engine.level.movable.first()))
    }

    @Test
    fun rgbLabShowsTheSelectedChannel() {
        val engine = engineOnLevel(61)
        assertEquals(GameMode.RGB_LAB, engine.level.mode)
        val tile = engine.slots[6]
        // RGB lab opens on RED, and each tile shows only the selected channel of its target
        // colour.
        assertEquals(ColorChannel.RED, engine.channel)
        assertEquals(engine.targetColor(tile).channel(ColorChannel.RED), engine.colorForTile(tile))
        // Switching the channel clears the current selection.
        engine.tap(6)
        engine.selectChannel(ColorChannel.GREEN)
        assertEquals(ColorChannel.GREEN, engine.channel)
        assertNull(engine.selectedSlot)
        assertEquals(engine.targetColor(tile).channel(ColorChannel.GREEN), engine.colorForTile(tile))
        // startLevel puts the channel back to RED, and on the classic level selectChannel leaves
        // it there.
        engine.startLevel(0)
        engine.selectChannel(ColorChannel.BLUE)
        assertEquals(ColorChannel.RED, engine.channel)
    }

    @Test
    fun dailySupplyOncePerDayAndRewardedAdsCappedAtEight() {
        val engine = newEngine()
        // The daily supply can be claimed once. The second claim and canClaimDailySupply both
        // report that it is used.
        assertTrue(engine.claimDailySupplyIfAvailable())
        assertFalse(engine.claimDailySupplyIfAvailable())
        assertFalse(engine.canClaimDailySupply)
        assertEquals(GameEngine.INITIAL_PIGMENT + GameEngine.DAILY_SUPPLY_AMOUNT, engine.pigment)
        repeat(8) { assertTrue(engine.grantRewardedAdPigment()) }
        assertFalse(engine.canGrantRewardedAdPigment)
        assertFalse(engine.grantRewardedAdPigment())
        // The test counts 10 for the daily supply and 30 per ad. With INITIAL_PIGMENT at 60 that
        // is 60 + 10 + 240 = 310. The ninth ad was refused and added nothing.
        assertEquals(GameEngine.INITIAL_PIGMENT + 10 + 8 * 30, engine.pigment)
        // A grant count left from an earlier day is zeroed.
        engine.rewardedAdGrantDate = LocalDate.now().minusDays(1).toString()
        // The grant date is stored as a LocalDate string. Once it is older than today, the count
        // restarts, so the next grant leaves it at 1.
        assertTrue(engine.canGrantRewardedAdPigment)
        assertTrue(engine.grantRewardedAdPigment())
        assertEquals(1, engine.rewardedAdGrantCount)
    }

    @Test
    fun hintsPointAMisplacedTileHomeAtMostFivePerRun() {
        val engine = newEngine()
        // Five hints are allowed per run. Each one marks a misplaced slot and points to the home
        // of the tile sitting there, slots[from].
        repeat(5) {
            assertTrue(engine.requestHint())
            val hint = engine.hintHighlight!!
            assertFalse(engine.isCorrect(hint.from))
            assertEquals(HintHighlight(hint.from, engine.slots[hint.from]), hint)
        }
        assertEquals(0, engine.hintsRemaining)
        assertFalse(engine.requestHint())
        // Restarting the level gives a full allowance of hints again.
        engine.startLevel(0)
        assertTrue(engine.requestHint())
    }

    @Test
    fun progressSurvivesANewEngineOnTheSameStorage() {
        val engine = newEngine()
        engine.beginChallenge(engine.levels[0])
        solve(engine)
        engine.claimDailySupplyIfAvailable()
        engine.grantRewardedAdPigment()
        engine.markModeSeen(GameMode.CLASSIC)
        // The reloaded engine resumes on index 1, the next level after the clear, and it keeps the
        // stats, dates, ad count and seen modes.
        val reloaded = newEngine()
        assertEquals(engine.pigment, reloaded.pigment)
        assertEquals(1, reloaded.unlockedLevel)
        assertEquals(1, reloaded.levelIndex)
        assertEquals(engine.stats, reloaded.stats)
        assertEquals(LocalDate.now().toString(), reloaded.lastDailySupplyDate)
        assertFalse(reloaded.canClaimDailySupply)
        assertEquals(1, reloaded.rewardedAdGrantCount)
        assertTrue(reloaded.hasSeenMode(GameMode.CLASSIC))
        // The debug unlock was never turned on here, so it reloads as false. Once it is turned on,
        // it is saved and a later engine has every level open.
        assertFalse(reloaded.debugAllCleared)
        reloaded.enableDebugAllCleared(true)
        assertTrue(newEngine().isLevelUnlocked(engine.levels.last()))
    }
}
