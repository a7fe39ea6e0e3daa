/*
 * Fills its area with a diagonal gradient that runs from one level corner color, through black, to
 * another corner color, then lays a faint white wash over it; the colors are read from
 * engine.level each time this recomposes.
 */
package com.galtavio.app.colormaster.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

import com.galtavio.app.colormaster.core.engine.GameEngine

@Composable
fun GameBackdrop(
    engine: GameEngine,
    modifier: Modifier = Modifier,
) {
    // corners must hold at least four entries, or indexing [3] throws.
    val topColor = engine.level.corners[0].composeColor().copy(alpha = 0.92f)
    val bottomColor = engine.level.corners[3].composeColor().copy(alpha = 0.86f)
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    colors = listOf(topColor, Color.Black, bottomColor),
                    start = Offset.Zero,
                    end = Offset.Infinite,
                ),
            )
            .background(Color.White.copy(alpha = 0.05f)),
    )
}
