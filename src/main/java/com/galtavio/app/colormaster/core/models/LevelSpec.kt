/*
 * Holds one level's fixed setup: grid size, corner colors, movable tiles, mode, scramble depth,
 * step limit and costs.
 */
package com.galtavio.app.colormaster.core.models

data class LevelSpec(
    val id: Int,
    val layer: Int,
    val numberInLayer: Int,
    val layerNameKey: String,
    val nameKey: String,
    val width: Int,
    val height: Int,
    val corners: List<GameColor>,
    val movable: Set<Int>,
    val mode: GameMode,
    val scrambleMoves: Int,
    val stepLimit: Int?,
    val entryCost: Int,
    val firstClearReward: Int,
    val paletteName: String,
) {
    val tileCount: Int get() = width * height
    /**
     * Joins layer and position, so layer 2, number 5 gives "2-5".
     */
    val displayNumber: String get() = "$layer-$numberInLayer"
}
