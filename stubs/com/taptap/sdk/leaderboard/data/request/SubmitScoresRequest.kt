// Stand-in for the TapTap SDK: a plain local replacement, not the real service, written from the
// app's calls (only the members the app uses).
package com.taptap.sdk.leaderboard.data.request

class SubmitScoresRequest {
    data class ScoreItem(val leaderboardId: String, val score: Int)
}
