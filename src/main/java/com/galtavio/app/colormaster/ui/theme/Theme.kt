/*
 * The app's dark Material theme and its root background colour (the same value as the
 * color/game_root_background resource).
 */
package com.galtavio.app.colormaster.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val gameRootBackground = Color(0xFF120E26)

@Composable
fun 色彩大师Theme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(background = gameRootBackground, surface = gameRootBackground),
        content = content,
    )
}
