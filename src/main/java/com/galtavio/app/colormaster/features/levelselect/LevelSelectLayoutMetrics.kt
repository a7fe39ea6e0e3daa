/*
 * Holds the sizing values for the level-select grid and its layer tabs. There is a fixed phone
 * preset, and a pad preset computed from the available width. Each preset sets only one of the
 * adaptive minimum and the fixed column count, and leaves the other null.
 */
package com.galtavio.app.colormaster.features.levelselect

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Font sizes are plain Ints, not Dp. Nullable fields are left null by the preset that does not use
 * them.
 */
data class LevelSelectLayoutMetrics(
    val gridAdaptiveMinimum: Dp?,
    val gridColumnCount: Int?,
    val gridSpacing: Dp,
    val gridHorizontalPadding: Dp,
    val gridMaxWidth: Dp?,
    val tileHeight: Dp,
    val tileNumberFontSize: Int,
    val tileMetaFontSize: Int,
    val tileCornerRadius: Dp,
    val layerTabsHorizontalPadding: Dp,
    val layerTabsMaxWidth: Dp?,
) {
    companion object {
        /**
         * Phone sets only the adaptive minimum, with column count and both max widths null. Its
         * tile height equals that 74.dp minimum.
         */
        val phone = LevelSelectLayoutMetrics(
            gridAdaptiveMinimum = 74.dp,
            gridColumnCount = null,
            gridSpacing = 10.dp,
            gridHorizontalPadding = 18.dp,
            gridMaxWidth = null,
            tileHeight = 74.dp,
            tileNumberFontSize = 25,
            tileMetaFontSize = 9,
            tileCornerRadius = 8.dp,
            layerTabsHorizontalPadding = 18.dp,
            layerTabsMaxWidth = null,
        )

        // Fixed column count on tablets; narrower pads get fewer, taller tiles.
        fun pad(width: Dp): LevelSelectLayoutMetrics {
            // The cutoff is strict: 900.dp gives 5 columns, 18.dp spacing, 860.dp caps and 96.dp
            // tiles, while exactly 980.dp already takes the 6-column values.
            val narrowPad = width < 980.dp
            return LevelSelectLayoutMetrics(
                gridAdaptiveMinimum = null,
                gridColumnCount = when {
                    narrowPad -> 5
                    else -> 6
                },
                gridSpacing = when {
                    narrowPad -> 18.dp
                    else -> 20.dp
                },
                gridHorizontalPadding = 32.dp,
                gridMaxWidth = when {
                    narrowPad -> 860.dp
                    else -> 980.dp
                },
                tileHeight = when {
                    narrowPad -> 96.dp
                    else -> 92.dp
                },
                tileNumberFontSize = when {
                    narrowPad -> 32
                    else -> 31
                },
                tileMetaFontSize = 10,
                tileCornerRadius = 10.dp,
                layerTabsHorizontalPadding = 32.dp,
                layerTabsMaxWidth = when {
                    narrowPad -> 860.dp
                    else -> 980.dp
                },
            )
        }
    }
}
