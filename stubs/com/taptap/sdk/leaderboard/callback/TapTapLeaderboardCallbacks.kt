// Stand-in for the TapTap SDK: a plain local replacement, not the real service, written from the
// app's calls (only the members the app uses).
package com.taptap.sdk.leaderboard.callback

interface TapTapLeaderboardCallback {
    fun onLeaderboardResult(code: Int, message: String)
}

abstract class TapTapLeaderboardResponseCallback<T> {
    abstract fun onSuccess(data: T)
    abstract fun onFailure(code: Int, message: String)
}
