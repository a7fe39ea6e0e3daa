// Stand-in for the TapTap SDK: a plain local replacement, not the real service, written from the
// app's calls (only the members the app uses).
package com.taptap.sdk.leaderboard.androidx

import android.app.Activity
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.login.TapTapLogin

object TapTapLeaderboard {
    const val NOT_SIGNED_IN_CODE = 401

    private var callback: TapTapLeaderboardCallback? = null

    /** Every score accepted so far, in order. */
    val submittedScores = mutableListOf<SubmitScoresRequest.ScoreItem>()

    /** The board of the last openLeaderboard call; null before any. */
    var lastOpenedLeaderboardId: String? = null
        private set

    fun registerLeaderboardCallback(callback: TapTapLeaderboardCallback) {
        this.callback = callback
    }

    /** Accepts the scores while an account is signed in; otherwise fails. */
    fun submitScores(
        scores: List<SubmitScoresRequest.ScoreItem>,
        callback: TapTapLeaderboardResponseCallback<SubmitScoresResponse>,
    ) {
        if (TapTapLogin.getCurrentTapAccount() == null) {
            callback.onFailure(NOT_SIGNED_IN_CODE, "not signed in")
            return
        }
        submittedScores.addAll(scores)
        callback.onSuccess(SubmitScoresResponse(scores))
    }

    fun openLeaderboard(activity: Activity, leaderboardId: String, collection: String) {
        lastOpenedLeaderboardId = leaderboardId
    }
}
