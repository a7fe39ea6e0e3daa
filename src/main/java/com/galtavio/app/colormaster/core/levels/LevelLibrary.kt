/*
 * Builds the fixed list of 90 levels, 30 in each of layers 1 to 3, where each level's id is its
 * index. Layer 1 is classic only, and layers 2 and 3 cycle through their trick modes. Grids grow,
 * scrambles deepen and costs rise level by level. The four corners of every board stay fixed.
 */
package com.galtavio.app.colormaster.core.levels

import com.galtavio.app.colormaster.core.models.GameColor
import com.galtavio.app.colormaster.core.models.GameMode
import com.galtavio.app.colormaster.core.models.LevelSpec

object LevelLibrary {
    // Corners run top-left, top-right, bottom-left, bottom-right.
    private val palettes = listOf(
        "Sunrise" to listOf("FF5E62", "FFC371", "4776E6", "2AF598"),
        "Lagoon" to listOf("00C9FF", "92FE9D", "3A1C71", "F7797D"),
        "Orchard" to listOf("F9D423", "E65C00", "1D976C", "6A3093"),
        "Dusk" to listOf("FC466B", "3F5EFB", "FDBB2D", "22C1C3"),
    )

    private val layerModes = mapOf(
        1 to listOf(GameMode.CLASSIC),
        2 to listOf(GameMode.STEP_LOCK, GameMode.MEMORY_FOG, GameMode.ADJACENT_FLOW, GameMode.FADING),
        3 to listOf(GameMode.NEGATIVE, GameMode.RGB_LAB, GameMode.LUMINANCE_LAB, GameMode.HUE_LAB, GameMode.ADJACENT_FLOW),
    )

    val levels: List<LevelSpec> = (0 until 90).map { id ->
        val layer = id / 30 + 1
        val number = id % 30 + 1
        val modes = layerModes.getValue(layer)
        val mode = modes[(number - 1) % modes.size]
        val width = 2 + layer + (number - 1) / 10
        val height = width + 1
        val cornerSlots = setOf(0, width - 1, width * (height - 1), width * height - 1)
        val scramble = 3 + number / 3 + (layer - 1) * 4
        val (paletteName, hexes) = palettes[id % palettes.size]
        val entryCost = layer * 5 + (number - 1) / 6 * 2
        LevelSpec(
            id = id,
            layer = layer,
            numberInLayer = number,
            layerNameKey = "layer.$layer.name",
            nameKey = "level.$layer.%02d.name".format(number),
            width = width,
            height = height,
            corners = hexes.map { GameColor(it) },
            movable = (0 until width * height).filter { it !in cornerSlots }.toSet(),
            mode = mode,
            scrambleMoves = scramble,
            stepLimit = if (mode == GameMode.STEP_LOCK) scramble + 2 + width else null,
            entryCost = entryCost,
            firstClearReward = entryCost * 2 + 4,
            paletteName = paletteName,
        )
    }
}
