// Stand-in for the TapTap SDK: a plain local replacement, not the real service, written from the
// app's calls (only the members the app uses).
package com.taptap.sdk.leaderboard.data.response

import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest

/** The scores the submission received. */
class SubmitScoresResponse(val scores: List<SubmitScoresRequest.ScoreItem>)
