/*
 * These tests launch the real activity through the harness after freshProcess resets the process
 * singletons, then read what TapTapLeaderboard.submittedScores recorded. The gate is closed by
 * logging out through settings and opened again by logging in from the gate screen. Main-looper
 * time is then advanced so delayed batches are sent. The cases are a one-time backfill of saved
 * bests, the submissions a win makes, and submissions held in a pending list while the gate is
 * closed.
 */
package com.galtavio.app.colormaster.core

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtavio.app.colormaster.core.taptap.LeaderboardCatalog
import com.galtavio.app.colormaster.core.taptap.LeaderboardService
import com.galtavio.app.colormaster.core.taptap.TapTapService
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest.ScoreItem
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The leaderboard's one-time backfill when the gate opens, and the queue of failed submissions flushed on ALLOWED. */
@RunWith(AndroidJUnit4::class)
class LeaderboardQueueTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * item maps a zero-based level index to its board id. The !! means every index used here is
     * expected to have a board.
     */
    private fun item(levelId: Int, score: Int) = ScoreItem(LeaderboardCatalog.boardId(levelId)!!, score)

    /**
     * This runs main-looper tasks due within the next two seconds, so delayed submission batches
     * go out before the asserts.
     */
    private fun runBatches() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun logoutThroughSettings() {
        compose.onNodeWithContentDescription("设置").performClick()
        compose.onNodeWithText("退出登录").performScrollTo().performClick()
        idle(compose)
        assertEquals(TapTapService.Gate.NEEDS_LOGIN, TapTapService.gate)
    }

    private fun loginFromGate() {
        compose.onNodeWithText("登录").performClick()
        idle(compose)
        runBatches()
        assertEquals(TapTapService.Gate.ALLOWED, TapTapService.gate)
    }

    @Test
    fun clearedBestsAreBackfilledOnceWhenTheGateOpens() {
        // Seven cleared levels, indices 0 to 6, with best moves 10 to 16. They are written as the
        // stats JSON before launch, for example "0":{"bestMoves":10,"perfect":false}.
        val bests = (0..6).associateWith { 10 + it }
        freshProcess(
            mapOf("cm.stats" to bests.entries.joinToString(",", "{", "}") { "\"${it.key}\":{\"bestMoves\":${it.value},\"perfect\":false}" })
        )
        launchAndAgree(compose)
        runBatches()
        assertEquals(bests.map { item(it.key, it.value) }.toSet(), TapTapLeaderboard.submittedScores.toSet())
        // The size check rules out duplicates that the set comparison would hide.
        assertEquals(7, TapTapLeaderboard.submittedScores.size)

        logoutThroughSettings()
        loginFromGate()
        // Opening the gate a second time sends nothing more, so the backfill runs once.
        assertEquals(7, TapTapLeaderboard.submittedScores.size)
    }

    @Test
    fun aWinSubmitsTheLevelAndFunScores() {
        freshProcess()
        val engine = engineOf(launchAndAgree(compose))
        startFromCard(compose, "1")
        solve(compose, engine)
        idle(compose)
        // A win sends two items in this order, a fixed board first and then the level's board,
        // both scored by the move count.
        assertEquals(listOf(ScoreItem("6a3z19338x42z864jt", engine.moves), item(0, engine.moves)), TapTapLeaderboard.submittedScores)
    }

    @Test
    fun failedSubmissionIsQueuedAndSentWhenTheGateOpensAgain() {
        freshProcess()
        launchAndAgree(compose)
        logoutThroughSettings()

        // With the gate closed, both scores for index 3 are kept in order. The worse 9 is not
        // replaced by the later 8.
        LeaderboardService.submitLevelScore(3, 9)
        LeaderboardService.submitLevelScore(3, 8)
        assertEquals(listOf(LeaderboardService.PendingScore(3, 9), LeaderboardService.PendingScore(3, 8)), LeaderboardService.readPending())
        assertEquals(emptyList<ScoreItem>(), TapTapLeaderboard.submittedScores)

        loginFromGate()
        // When the gate opens, the pending scores are sent in the order they were queued, and the
        // list is emptied.
        assertEquals(listOf(item(3, 9), item(3, 8)), TapTapLeaderboard.submittedScores)
        assertEquals(emptyList<LeaderboardService.PendingScore>(), LeaderboardService.readPending())
    }
}
