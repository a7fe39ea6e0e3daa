/*
 * Draws a level as a grid of tiles, sends taps and drags to a GameEngine, and shows an optional
 * hint arrow on top. GameBoardView derives cell size from the space available and places one
 * GameTileView per slot in row-major order. It keeps the single dragged slot and the finger's
 * travel. On release it turns the drop point into a slot with slotAt and calls engine.drag. Each
 * tile reads its look from engine state. HintConnector uses cellCenter to draw a dashed arrow from
 * the hint's source cell to its target.
 */
package com.galtavio.app.colormaster.features.game

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DoNotDisturbOn
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.galtavio.app.colormaster.core.engine.GameEngine
import com.galtavio.app.colormaster.core.engine.HintHighlight
import kotlin.math.sqrt

@Composable
fun GameBoardView(engine: GameEngine) {
    // Once the engine reports won or failed, the board still renders, but taps, drag starts, drag
    // deltas and drops are ignored.
    val isBoardLocked = engine.won || engine.failed

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val density = LocalDensity.current
        // Cells split the space evenly, so they are not square unless the aspect ratios match; for
        // example, 360dp across 6 columns gives 60dp cells.
        val cellWidth = maxWidth / engine.level.width
        val cellHeight = maxHeight / engine.level.height
        val cellWidthPx = with(density) { cellWidth.toPx() }
        val cellHeightPx = with(density) { cellHeight.toPx() }
        // Only one tile is dragged at a time. draggedSlot holds its index and dragOffset holds the
        // total finger travel in pixels since the drag began.
        var draggedSlot by remember { mutableStateOf<Int?>(null) }
        var dragOffset by remember { mutableStateOf(Offset.Zero) }

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Slots are row-major: with width 3, index 7 is column 1, row 2.
            repeat(engine.level.tileCount) { index ->
                val column = index % engine.level.width
                val row = index / engine.level.width
                // Each tile is shifted 0.3dp up and left here and made 0.6dp larger in
                // GameTileView, so neighbouring tiles overlap by that margin.
                val baseX = cellWidth * column - 0.3.dp
                val baseY = cellHeight * row - 0.3.dp
                // The spring target depends only on column and cell size, so it moves when the
                // board's size or the level's dimensions change.
                val animatedX by animateDpAsState(
                    baseX,
                    spring(dampingRatio = 0.82f, stiffness = 341f),
                    label = "tileX$index"
                )
                val animatedY by animateDpAsState(
                    baseY,
                    spring(dampingRatio = 0.82f, stiffness = 341f),
                    label = "tileY$index"
                )
                // The dragged tile gets z 10,000, so it draws above every other tile and above the
                // hint overlay at 9,999. Other tiles stack by their index.
                val dragging = draggedSlot == index
                // A dragged tile follows the finger directly instead of the spring animation.
                val x = if (dragging) baseX + with(density) { dragOffset.x.toDp() } else animatedX
                val y = if (dragging) baseY + with(density) { dragOffset.y.toDp() } else animatedY

                GameTileView(
                    engine = engine,
                    slot = index,
                    cellWidth = cellWidth,
                    cellHeight = cellHeight,
                    isDragging = dragging,
                    isBoardLocked = isBoardLocked,
                    onDragStarted = {
                        draggedSlot = index
                        dragOffset = Offset.Zero
                    },
                    onDragDelta = { delta ->
                        if (draggedSlot == index && !isBoardLocked) dragOffset += delta
                    },
                    onDragEnded = {
                        if (draggedSlot == index && !isBoardLocked) {
                            // The drop point is the tile's original cell centre plus the finger's
                            // travel, so the cell under the tile's centre is chosen, not the cell
                            // under the finger. For example, with 100px cells, column 1 and a
                            // +130px drag, x = 150 + 130 = 280, which is column 2.
                            val dropCenter = Offset(
                                x = column * cellWidthPx + cellWidthPx / 2f + dragOffset.x,
                                y = row * cellHeightPx + cellHeightPx / 2f + dragOffset.y,
                            )
                            val target = slotAt(
                                point = dropCenter,
                                width = engine.level.width,
                                height = engine.level.height,
                                cellWidthPx = cellWidthPx,
                                cellHeightPx = cellHeightPx,
                            )
                            // A drop outside the board falls back to the dragged slot's own index
                            // as the target. Drag state is cleared afterwards in every case, even
                            // when the board locked during the drag.
                            engine.drag(index, target ?: index)
                        }
                        draggedSlot = null
                        dragOffset = Offset.Zero
                    },
                    modifier = Modifier
                        .offset(x, y)
                        .zIndex(if (dragging) 10_000f else index.toFloat())
                )
            }

            // The hint overlay fills the board at z 9,999, above resting tiles and below a dragged
            // one.
            engine.hintHighlight?.let { highlight ->
                HintConnector(
                    engine = engine,
                    highlight = highlight,
                    cellWidth = cellWidth,
                    cellHeight = cellHeight,
                    modifier = Modifier
                        .fillMaxSize()
                        .zIndex(9_999f)
                )
            }
        }
    }
}

/**
 * Builds one cell from engine state and forwards its gestures: taps go straight to engine.tap, and
 * drags go to the callbacks owned by GameBoardView.
 */
@Composable
private fun GameTileView(
    engine: GameEngine,
    slot: Int,
    cellWidth: Dp,
    cellHeight: Dp,
    isDragging: Boolean,
    isBoardLocked: Boolean,
    onDragStarted: () -> Unit,
    onDragDelta: (Offset) -> Unit,
    onDragEnded: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // These values are read from the engine on each recomposition, so the tile reflects the
    // engine's current state.
    val tile = engine.slots[slot]
    val isSelected = engine.selectedSlot == slot
    val isMovable = engine.canMoveSlot(slot)
    val isBlocked = slot in engine.blockedSlots
    val isFogged = engine.isFogged(slot)
    val color = engine.colorForTile(tile)
    val hint = hintRoleFor(engine.hintHighlight, slot)
    // Every tile runs its own pulse, cycling alpha from 0.4 to 1 and back over 600ms each way.
    // Only the hint-source border uses it.
    val pulse = rememberInfiniteTransition(label = "hintPulse")
    val hintAlpha by pulse.animateFloat(
        initialValue = 0.4f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(600),
            repeatMode = RepeatMode.Reverse
        ),
        label = "hintPulseAlpha"
    )

    Box(
        modifier = modifier
            .width(cellWidth + 0.6.dp)
            .height(cellHeight + 0.6.dp)
            .graphicsLayer {
                // While dragged, the tile is drawn 8% larger with an 18px black shadow and no
                // clipping. Otherwise it is drawn at normal scale with no elevation.
                if (isDragging) {
                    scaleX = 1.08f
                    scaleY = 1.08f
                    shadowElevation = 18f
                    shape = RectangleShape
                    clip = false
                    ambientShadowColor = Color.Black.copy(alpha = 0.35f)
                    spotShadowColor = Color.Black.copy(alpha = 0.35f)
                } else {
                    scaleX = 1f
                    scaleY = 1f
                    shadowElevation = 0f
                }
            }
            .then(
                if (isFogged) {
                    // A fogged tile hides its real colour behind two translucent layers and shows
                    // an eye-off icon instead.
                    Modifier
                        .background(Color(0xFF191533).copy(alpha = 0.55f))
                        .background(Color.White.copy(alpha = 0.12f))
                } else {
                    Modifier.background(color.composeColor())
                }
            )
            .then(
                when {
                    // The border is chosen in priority order: hint source, then hint target, then
                    // blocked. A blocked slot that is also a hint end shows only the hint border.
                    hint == HintRole.SOURCE -> Modifier.border(3.dp, Color(0xFFFFEB3B).copy(alpha = hintAlpha))
                    hint == HintRole.TARGET -> Modifier.dashedBorder(color = Color.White.copy(alpha = 0.92f), dash = 6.dp, gap = 4.dp, width = 3.dp)
                    isBlocked -> Modifier.border(3.dp, Color.Red.copy(alpha = 0.94f))
                    else -> Modifier
                }
            )
            .pointerInput(engine.level.id, isBoardLocked) {
                // This gesture block restarts when the level id or the lock changes, so it never
                // holds a stale lock. Taps are dropped while the board is locked.
                detectTapGestures(
                    onTap = {
                        if (!isBoardLocked) engine.tap(slot)
                    }
                )
            }
            .pointerInput(engine.level.id, isBoardLocked) {
                // A drag starts only on a movable slot of an unlocked board. onDragEnded runs on
                // every end or cancel, even for drags that never started; GameBoardView's
                // draggedSlot check then only resets state. Each move is consumed before its delta
                // is forwarded.
                detectDragGestures(
                    onDragStart = {
                        if (!isBoardLocked && engine.canMoveSlot(slot)) onDragStarted()
                    },
                    onDragEnd = { onDragEnded() },
                    onDragCancel = { onDragEnded() },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        onDragDelta(dragAmount)
                    }
                )
            },
        contentAlignment = Alignment.Center
    ) {
        // The fog icon takes precedence over the blocked icon, so a fogged tile never reveals that
        // it is blocked.
        if (isFogged) {
            Icon(
                imageVector = Icons.Filled.VisibilityOff,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color.White.copy(alpha = 0.68f)
            )
        } else if (isBlocked) {
            Icon(
                imageVector = Icons.Filled.DoNotDisturbOn,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color.White.copy(alpha = 0.82f)
            )
        }
        // A small black dot marks a tile the engine says cannot move, and a faint 6% dark overlay
        // marks the selected tile.
        if (!isMovable) Box(Modifier.size(6.dp).background(Color.Black))
        if (isSelected) Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.06f)))
    }
}

// Maps a point in board pixels to its slot index, or null when it lies outside the board.
private fun slotAt(
    point: Offset,
    width: Int,
    height: Int,
    cellWidthPx: Float,
    cellHeightPx: Float,
): Int? {
    // Points left of or above the board are rejected before any division.
    if (point.x < 0f || point.y < 0f) return null
    // The right and bottom edges are exclusive: with width 3 and 100px cells, x = 299.9 maps to
    // column 2, while x = 300 returns null.
    if (point.x >= width * cellWidthPx || point.y >= height * cellHeightPx) return null
    // coerceIn keeps float rounding near an edge from producing an out-of-range column or row.
    val column = (point.x / cellWidthPx).toInt().coerceIn(0, width - 1)
    val row = (point.y / cellHeightPx).toInt().coerceIn(0, height - 1)
    return row * width + column
}

/**
 * Gives SOURCE for the hint's from slot and TARGET for its to slot. If both are the same slot,
 * SOURCE wins.
 */
private fun hintRoleFor(hint: HintHighlight?, slot: Int): HintRole? {
    if (hint == null) return null
    if (slot == hint.from) return HintRole.SOURCE
    if (slot == hint.to) return HintRole.TARGET
    return null
}

/**
 * Draws a dashed rectangle outline using the given on and off lengths. Because it is drawBehind,
 * it paints over earlier backgrounds in the chain but under the Box's content.
 */
private fun Modifier.dashedBorder(
    color: Color,
    dash: Dp,
    gap: Dp,
    width: Dp
): Modifier = drawBehind {
    val strokeWidth = width.toPx()
    // Inset by half the stroke so the whole border stays inside the bounds.
    drawRoundRect(
        color = color,
        topLeft = Offset(strokeWidth / 2f, strokeWidth / 2f),
        size = Size(size.width - strokeWidth, size.height - strokeWidth),
        style = Stroke(
            width = strokeWidth,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(dash.toPx(), gap.toPx()))
        )
    )
}

@Composable
private fun HintConnector(
    engine: GameEngine,
    highlight: HintHighlight,
    cellWidth: Dp,
    cellHeight: Dp,
    modifier: Modifier = Modifier,
) {
    // Connects the centres of the hint's two cells. The positions come from cellCenter, not from
    // the animated tile offsets.
    Canvas(modifier = modifier) {
        val cellWidthPx = cellWidth.toPx()
        val cellHeightPx = cellHeight.toPx()
        val start = cellCenter(engine, cellWidthPx, cellHeightPx, highlight.from)
        val end = cellCenter(engine, cellWidthPx, cellHeightPx, highlight.to)
        val dx = end.x - start.x
        val dy = end.y - start.y
        val length = sqrt(dx * dx + dy * dy)
        // When the two centres coincide or are within 1px, nothing is drawn, which avoids dividing
        // by a zero length below.
        if (length <= 1f) return@Canvas

        // Unit direction from source to target, used for the line insets and the arrow head.
        val ux = dx / length
        val uy = dy / length
        // The line is trimmed 8px after the source centre and 16px before the target centre. These
        // insets are raw pixels, not dp.
        val lineStart = Offset(start.x + ux * 8f, start.y + uy * 8f)
        val lineEnd = Offset(end.x - ux * 16f, end.y - uy * 16f)
        val pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 5.dp.toPx()))
        // A translucent black copy offset by 1.5px is drawn first, so the white dashed line sits
        // on a shadow.
        drawLine(
            color = Color.Black.copy(alpha = 0.35f),
            start = lineStart + Offset(1.5f, 1.5f),
            end = lineEnd + Offset(1.5f, 1.5f),
            strokeWidth = 3.dp.toPx(),
            cap = StrokeCap.Round,
            pathEffect = pathEffect,
        )
        drawLine(
            color = Color.White,
            start = lineStart,
            end = lineEnd,
            strokeWidth = 3.dp.toPx(),
            cap = StrokeCap.Round,
            pathEffect = pathEffect,
        )

        // Arrow head: two strokes from the line end, spread perpendicular to the direction.
        val head = Offset(
            x = lineEnd.x - ux * 12.dp.toPx(),
            y = lineEnd.y - uy * 12.dp.toPx(),
        )
        // (-uy, ux) is perpendicular to the direction. Pointing right, (1, 0), the head base is
        // 12dp left of the tip and the two strokes end 7dp below and above it.
        val side = 7.dp.toPx()
        drawLine(
            color = Color.White,
            start = lineEnd,
            end = Offset(head.x - uy * side, head.y + ux * side),
            strokeWidth = 3.dp.toPx(),
            cap = StrokeCap.Round,
        )
        drawLine(
            color = Color.White,
            start = lineEnd,
            end = Offset(head.x + uy * side, head.y - ux * side),
            strokeWidth = 3.dp.toPx(),
            cap = StrokeCap.Round,
        )
    }
}

/**
 * Uses the same row-major layout as the tiles but without their 0.3dp shift. With 100px cells,
 * slot 4 at width 3 is column 1, row 1, so its centre is (150, 150).
 */
private fun cellCenter(
    engine: GameEngine,
    cellWidthPx: Float,
    cellHeightPx: Float,
    slot: Int,
): Offset {
    val column = slot % engine.level.width
    val row = slot / engine.level.width
    return Offset(
        x = column * cellWidthPx + cellWidthPx / 2f,
        y = row * cellHeightPx + cellHeightPx / 2f,
    )
}
