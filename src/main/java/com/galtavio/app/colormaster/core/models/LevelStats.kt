/*
 * Records a level's best move count and perfect flag. The reward-claimed flag defaults to true.
 */
package com.galtavio.app.colormaster.core.models

data class LevelStats(
    val bestMoves: Int,
    val perfect: Boolean,
    val firstClearRewardClaimed: Boolean = true,
)
