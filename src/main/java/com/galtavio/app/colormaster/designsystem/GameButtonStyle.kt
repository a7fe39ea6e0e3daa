/*
 * Builds three Material 3 buttons that share one look: 8 dp rounded corners, a 1 dp white border,
 * and a white fill whose opacity the caller or the function chooses. GameButton and SupplyButton
 * each keep their own interaction source, watch its pressed state, and switch the fill opacity
 * between a normal and a pressed value when the button recomposes. SecondaryPanelButton keeps one
 * fill with white content. Click handlers and row content pass straight through to Button.
 */
package com.galtavio.app.colormaster.designsystem

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun GameButton(
    role: GameButtonRole,
    verticalPadding: Dp,
    backgroundNormal: Float,
    backgroundPressed: Float,
    strokeOpacity: Float,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    // Remembered so the same source survives recomposition; handing it to Button is what lets the
    // pressed state below see touches.
    val interactionSource = remember { MutableInteractionSource() }
    // True while a press is held; each change recomposes and recomputes the colors.
    val pressed by interactionSource.collectIsPressedAsState()
    val shape = RoundedCornerShape(8.dp)
    // Fill alpha flips on press, e.g. backgroundNormal 0.14 and backgroundPressed 0.24 brighten it
    // while held; only the PRIMARY role gets black content, every other role white.
    val colors = ButtonDefaults.buttonColors(
        containerColor = Color.White.copy(if (pressed) backgroundPressed else backgroundNormal),
        contentColor = if (role == GameButtonRole.PRIMARY) Color.Black else Color.White,
    )
    val border = BorderStroke(1.dp, Color.White.copy(alpha = strokeOpacity))

    // Horizontal padding is fixed at 12 dp, vertical comes from verticalPadding.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = shape,
        colors = colors,
        border = border,
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = verticalPadding),
        interactionSource = interactionSource,
        content = content,
    )
}

@Composable
fun SupplyButton(
    isPrimary: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Primary fill goes from 0.92 to 0.78 alpha when pressed, secondary from 0.14 to 0.24; the
    // border stays at 0.22.
    val normal = if (isPrimary) 0.92f else 0.14f
    val pressedValue = if (isPrimary) 0.78f else 0.24f
    val shape = RoundedCornerShape(8.dp)

    // PaddingValues with only horizontal set leaves vertical padding at zero.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.White.copy(if (pressed) pressedValue else normal),
            contentColor = if (isPrimary) Color.Black else Color.White,
        ),
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.22f)),
        contentPadding = PaddingValues(horizontal = 8.dp),
        interactionSource = interactionSource,
        content = content,
    )
}

@Composable
fun SecondaryPanelButton(
    backgroundNormal: Float,
    strokeOpacity: Float,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    // No pressed state is read, so the fill never changes, and Button's default content padding
    // applies.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.White.copy(backgroundNormal),
            contentColor = Color.White,
        ),
        border = BorderStroke(1.dp, Color.White.copy(alpha = strokeOpacity)),
        interactionSource = remember { MutableInteractionSource() },
        content = content,
    )
}
