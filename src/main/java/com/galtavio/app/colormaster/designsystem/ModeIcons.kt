/*
 * Gives each GameMode a filled Material icon. The when has no else branch, so a new mode fails to
 * compile until it is given an icon here.
 */
package com.galtavio.app.colormaster.designsystem

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsWalk
import androidx.compose.material.icons.filled.Grid3x3
import androidx.compose.material.icons.filled.InvertColors
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.PhotoFilter
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.ui.graphics.vector.ImageVector

import com.galtavio.app.colormaster.core.models.GameMode

/**
 * Called as an extension, e.g. GameMode.FADING.icon() returns Icons.Filled.Timer; the result is
 * the shared icon object, built on first use by the icons library.
 */
fun GameMode.icon(): ImageVector =
    when (this) {
        GameMode.CLASSIC -> Icons.Filled.Grid3x3
        GameMode.STEP_LOCK -> Icons.Filled.DirectionsWalk
        GameMode.MEMORY_FOG -> Icons.Filled.VisibilityOff
        GameMode.ADJACENT_FLOW -> Icons.Filled.SwapHoriz
        GameMode.NEGATIVE -> Icons.Filled.InvertColors
        GameMode.RGB_LAB -> Icons.Filled.PhotoFilter
        GameMode.LUMINANCE_LAB -> Icons.Filled.LightMode
        GameMode.HUE_LAB -> Icons.Filled.Palette
        GameMode.FADING -> Icons.Filled.Timer
    }
