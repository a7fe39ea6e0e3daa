/*
 * Two Modifier extensions that paint a translucent panel clipped to the given shape with a 1dp
 * white outline: a dark base layered with a faint white wash, or one fixed pinkish fill.
 */
package com.galtavio.app.colormaster.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * The white wash is drawn after the dark base, so it lightens it.
 */
fun Modifier.ultraThinPanel(
    shape: Shape,
    borderOpacity: Float,
    baseAlpha: Float = 0.80f,
    contentWhite: Float = 0.05f,
): Modifier = background(Color(0xFF1C1C1E).copy(alpha = baseAlpha), shape)
    .background(Color.White.copy(alpha = contentWhite), shape)
    .border(1.dp, Color.White.copy(alpha = borderOpacity), shape)

fun Modifier.frostedLightPanel(
    shape: Shape,
    borderOpacity: Float,
): Modifier = background(Color(0xFFC6B7BE).copy(alpha = 0.58f), shape)
    .border(1.dp, Color.White.copy(alpha = borderOpacity), shape)
