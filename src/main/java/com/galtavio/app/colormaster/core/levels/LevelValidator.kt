/*
 * Checks a level list against fixed structural rules and returns readable issue strings; an empty
 * list means nothing was found. It first checks the total count, the per-layer counts and the set
 * of modes in each layer, then each level's geometry, budgets and rewards. For ADJACENT_FLOW and
 * LUMINANCE_LAB levels it counts swappable pairs among the movable slots. It uses grid adjacency
 * or the luminance band of each slot's target color mixed from the four corners. No check stops
 * early, so one level can add several messages.
 */
package com.galtavio.app.colormaster.core.levels

import com.galtavio.app.colormaster.core.models.GameColor
import com.galtavio.app.colormaster.core.models.GameMode
import com.galtavio.app.colormaster.core.models.LevelSpec
import kotlin.math.floor

/** Cross-layer sanity checks for the level list. */
object LevelValidator {
    fun validate(levels: List<LevelSpec>): List<String> {
        val issues = mutableListOf<String>()
        // Expects exactly 90 levels, 30 in each of layers 1 to 3. Levels with any other layer
        // number count toward the total but are never grouped.
        if (levels.size != 90) {
            issues += "Expected 90 levels, found ${levels.size}."
        }
        for (layer in 1 until 4) {
            val layerLevels = levels.filter { it.layer == layer }
            if (layerLevels.size != 30) {
                issues += "Layer $layer expected 30 levels, found ${layerLevels.size}."
            }
            validateLayerModes(layer, layerLevels, issues)
        }
        levels.forEach { level -> validate(level, issues) }
        return issues
    }

    private fun validate(level: LevelSpec, issues: MutableList<String>) {
        val label = "Level ${level.displayNumber}"
        if (level.layer == 1 && level.mode != GameMode.CLASSIC) {
            issues += "$label should stay classic in layer 1."
        }
        // Movable slots are later checked against tileCount, so a mismatch here can hide board
        // errors.
        if (level.tileCount != level.width * level.height) {
            issues += "$label has inconsistent tile count."
        }
        if (level.corners.size != 4) {
            issues += "$label needs exactly four corner colors."
        }
        if (level.movable.size < 2) {
            issues += "$label has too few movable slots."
        }
        if (level.movable.any { it !in 0 until level.tileCount }) {
            issues += "$label has movable slots outside the board."
        }
        if (level.scrambleMoves < 1) {
            issues += "$label has no scramble budget."
        }
        // A null stepLimit means no limit and skips this check.
        level.stepLimit?.let { if (it < level.scrambleMoves) issues += "$label step limit is lower than its scramble depth." }
        if (level.entryCost <= 0) issues += "$label has no entry cost."
        if (level.firstClearReward <= level.entryCost) issues += "$label first clear reward should exceed entry cost."

        // Other modes skip the count, because canSwap returns true for any pair in them. Luminance
        // bands are mixed from four corners; without them the corner issue above already stands.
        val bandsMixable = level.mode != GameMode.LUMINANCE_LAB || level.corners.size >= 4
        if (requiresLegalPairValidation(level.mode) && bandsMixable && legalPairCount(level) == 0) {
            issues += "$label mode ${level.mode.rawValue} has no legal swap pair."
        }
    }

    private fun validateLayerModes(
        layer: Int,
        levels: List<LevelSpec>,
        issues: MutableList<String>,
    ) {
        // Compared as a set, so how many levels use each mode does not matter.
        val modes = levels.map { it.mode }.toSet()
        if (layer == 1) {
            if (modes != setOf(GameMode.CLASSIC)) {
                issues += "Layer 1 must stay pure classic, found ${modeList(modes)}."
            }
            // Layer 1 stops here and skips the distinct-count and required-mode checks.
            return
        }

        if (GameMode.CLASSIC in modes) {
            issues += "Layer $layer should not include classic levels after the tutorial layer."
        }

        // The required sets below have 4 and 5 members, the same as these minimums, so a layer
        // that contains its required set also meets the count.
        val minimumDistinctModes = if (layer == 2) 4 else 5
        if (modes.size < minimumDistinctModes) {
            issues += "Layer $layer needs at least $minimumDistinctModes distinct play modes, found ${modeList(modes)}."
        }

        val requiredTrickModes = if (layer == 2) {
            setOf(GameMode.STEP_LOCK, GameMode.MEMORY_FOG, GameMode.ADJACENT_FLOW, GameMode.FADING)
        } else {
            setOf(GameMode.NEGATIVE, GameMode.RGB_LAB, GameMode.LUMINANCE_LAB, GameMode.HUE_LAB, GameMode.ADJACENT_FLOW)
        }
        val missing = requiredTrickModes - modes
        if (missing.isNotEmpty()) {
            issues += "Layer $layer is missing required modes: ${modeList(missing)}."
        }
    }

    /**
     * Sorting by rawValue keeps message text stable regardless of set iteration order.
     */
    private fun modeList(modes: Set<GameMode>): String =
        modes.map { it.rawValue }.sorted().joinToString(", ")

    // Only modes that restrict which slots may be swapped need a legal pair check.
    private fun requiresLegalPairValidation(mode: GameMode): Boolean = when (mode) {
        GameMode.ADJACENT_FLOW,
        GameMode.LUMINANCE_LAB -> true
        GameMode.CLASSIC,
        GameMode.STEP_LOCK,
        GameMode.MEMORY_FOG,
        GameMode.NEGATIVE,
        GameMode.RGB_LAB,
        GameMode.HUE_LAB,
        GameMode.FADING -> false
    }

    private fun legalPairCount(level: LevelSpec): Int {
        // Pairing only i < j counts each unordered pair once; n slots give at most n(n-1)/2 pairs,
        // so 4 slots give 6.
        val slots = level.movable.sorted()
        var count = 0
        for (i in slots.indices) {
            for (j in i + 1 until slots.size) {
                if (canSwap(slots[i], slots[j], level)) count++
            }
        }
        return count
    }

    private fun canSwap(a: Int, b: Int, level: LevelSpec): Boolean = when (level.mode) {
        GameMode.ADJACENT_FLOW -> isAdjacent(a, b, level.width)
        GameMode.LUMINANCE_LAB -> luminanceBand(a, level) == luminanceBand(b, level)
        GameMode.CLASSIC,
        GameMode.STEP_LOCK,
        GameMode.MEMORY_FOG,
        GameMode.NEGATIVE,
        GameMode.RGB_LAB,
        GameMode.HUE_LAB,
        GameMode.FADING -> true
    }

    private fun isAdjacent(a: Int, b: Int, width: Int): Boolean {
        // Slots are row-major. With width 4, slots 5 (1,1) and 6 (2,1) are at distance 1 and
        // adjacent. Slots 3 (3,0) and 4 (0,1) are at distance 4, so they are not adjacent despite
        // consecutive indexes.
        val ax = a % width
        val ay = a / width
        val bx = b % width
        val by = b / width
        return kotlin.math.abs(ax - bx) + kotlin.math.abs(ay - by) == 1
    }

    private fun luminanceBand(slot: Int, level: LevelSpec): Int {
        val color = targetColor(slot, level)
        // Splits luminance into five bands: 0.39 gives floor(1.95) = 1, and a luminance of 1.0
        // would give 5, which is clamped to 4.
        return floor(color.getLuminance() * 5.0).toInt().coerceIn(0, 4)
    }

    private fun targetColor(index: Int, level: LevelSpec): GameColor {
        val x = index % level.width
        val y = index / level.width
        // u and v run from 0 at the first column or row to 1 at the last; with width 5, x = 2
        // gives u = 0.5. A single column or row uses 0 to avoid dividing by zero.
        val u = if (level.width == 1) 0.0 else x.toDouble() / (level.width - 1)
        val v = if (level.height == 1) 0.0 else y.toDouble() / (level.height - 1)
        // Mixes corners 0 and 1 by u, then corners 2 and 3 by u, then mixes those two results by
        // v.
        return level.corners[0].mixed(level.corners[1], u)
            .mixed(level.corners[2].mixed(level.corners[3], u), v)
    }
}
