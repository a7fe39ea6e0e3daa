/*
 * Shows the launch screen and calls onComplete once after a fixed wait, 80 ms when
 * UiTestingFlags.enabled is set and 900 ms otherwise. The colors come from engine.level.corners,
 * which both the backdrop and the glyph read. The backdrop stacks a corner-color gradient, a faint
 * slanted grid and a black tint. The centered glyph shows a 3x3 blend of the four corners above
 * the title text.
 */
package com.galtavio.app.colormaster.features.content

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtavio.app.colormaster.core.engine.GameEngine
import com.galtavio.app.colormaster.core.engine.UiTestingFlags
import com.galtavio.app.colormaster.core.models.GameColor

import kotlinx.coroutines.delay

@Composable
fun SplashScreen(
    engine: GameEngine,
    onComplete: () -> Unit,
) {
    // Keyed on Unit, so the timer starts once when the screen enters composition and is not
    // restarted by recomposition; leaving composition cancels it before onComplete runs.
    LaunchedEffect(Unit) {
        delay(if (UiTestingFlags.enabled) 80 else 900)
        onComplete()
    }

    Box(Modifier.fillMaxSize()) {
        SplashBackdrop(engine)
        // Insets are applied only to the foreground, so the backdrop still fills the area under
        // the system bars.
        Box(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing), contentAlignment = Alignment.Center) {
            Column(
                Modifier.padding(horizontal = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                SplashGlyph(engine.level.corners)
                Spacer(Modifier.height(24.dp))
                Text("色彩大师", color = Color.White, fontSize = 38.sp, fontWeight = FontWeight.Black, maxLines = 1)
            }
        }
    }
}

@Composable
private fun SplashBackdrop(engine: GameEngine) {
    // Reads indices 0 to 2 here; SplashGlyph also reads index 3, so corners needs at least four
    // entries.
    val corners = engine.level.corners
    val c0 = corners[0].composeColor()
    val c1 = corners[1].composeColor()
    val c2 = corners[2].composeColor()
    // The infinite end offset makes the gradient run from the top-left to the bottom-right corner
    // of the drawn area.
    Box(
        Modifier.fillMaxSize().background(
            Brush.linearGradient(
                listOf(c0.copy(alpha = 0.92f), c2.copy(alpha = 0.82f), Color.Black, c1.copy(alpha = 0.86f)),
                start = Offset.Zero,
                end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY),
            ),
        ),
    ) {
        // Faint slanted grid lines over the gradient
        Canvas(Modifier.fillMaxSize()) {
            // Spacing is an eighth of the shorter side, never below 36 px; for example, 400x800 px
            // gives 50 px.
            val spacing = maxOf(36f, minOf(size.width, size.height) / 8f)
            val strokeWidth = 1.dp.toPx()
            val lineColor = Color.White.copy(alpha = 0.075f)
            var x = -spacing
            while (x <= size.width + spacing) {
                // Each line starts one spacing before the left edge and leans right by 36% of the
                // height between top and bottom.
                drawLine(lineColor, Offset(x, 0f), Offset(x + size.height * 0.36f, size.height), strokeWidth, cap = StrokeCap.Butt)
                x += spacing
            }
            var y = 0f
            while (y <= size.height + spacing) {
                // These lines rise by 22% of the width from left to right, and the loop runs one
                // spacing past the bottom edge.
                drawLine(lineColor, Offset(0f, y), Offset(size.width, y - size.width * 0.22f), strokeWidth, cap = StrokeCap.Butt)
                y += spacing
            }
        }
        // Drawn after the grid, so this 16% black layer dims both the gradient and the lines.
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.16f)))
    }
}

@Composable
private fun SplashGlyph(colors: List<GameColor>) {
    Box(
        Modifier.size(132.dp).clip(RoundedCornerShape(12.dp)).background(Color.White.copy(alpha = 0.1f))
            .border(1.dp, Color.White.copy(alpha = 0.24f), RoundedCornerShape(12.dp)).padding(10.dp),
        contentAlignment = Alignment.Center,
    ) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Inside the 10 dp padding the content is 112 dp wide, so each cell is about 37.3 dp.
            val cell = maxWidth / 3f
            // 3x3 grid bilinearly interpolated between the four corner colors
            repeat(9) { i ->
                val column = i % 3
                val row = i / 3
                val r = row / 2.0
                // Row and column map to weights 0, 0.5 and 1. For example, i = 5 gives column 2
                // and row 1, so c = 1.0 and r = 0.5.
                val c = column / 2.0
                // Blends colors[0] with colors[1] for the top edge and colors[2] with colors[3]
                // for the bottom edge, then blends the two results by the row weight.
                val color = colors[0].mixed(colors[1], c).mixed(colors[2].mixed(colors[3], c), r)
                // A 2.5 dp inset on each side, with the size reduced by 5 dp, leaves a 5 dp gap
                // between neighboring cells.
                Box(
                    Modifier.offset(cell * column + 2.5.dp, cell * row + 2.5.dp).size(cell - 5.dp)
                        .clip(RoundedCornerShape(6.dp)).background(color.composeColor())
                        .border(1.dp, Color.White.copy(alpha = 0.26f), RoundedCornerShape(6.dp)),
                )
            }
        }
    }
}
