/*
 * Shows the end-of-level overlays: a failure card with a single Home action, and a win overlay
 * that plays a timed sweep animation and then slides up an action bar. Both read everything they
 * show from the GameEngine, and each button calls back into that engine. In the win overlay, three
 * remembered flags set by one LaunchedEffect decide when the sweep starts, when it hides and when
 * the bar appears, and sweepProgress drives every moving part of the sweep. Inside the bar,
 * showingWarning is set when a restart or next-level call returns false and is cleared when a
 * rewarded-ad pigment grant succeeds.
 */
package com.galtavio.app.colormaster.features.game

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.East
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.PanToolAlt
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.SmartDisplay
import androidx.compose.material.icons.filled.TimerOff
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtavio.app.colormaster.core.ads.LocalAdCoordinator
import com.galtavio.app.colormaster.core.engine.GameEngine
import com.galtavio.app.colormaster.core.localization.l10n
import com.galtavio.app.colormaster.core.localization.l10nFormat
import com.galtavio.app.colormaster.core.logging.AppLogger
import com.galtavio.app.colormaster.core.models.LevelSpec
import com.galtavio.app.colormaster.designsystem.frostedLightPanel
import com.galtavio.app.colormaster.designsystem.ultraThinPanel

import kotlinx.coroutines.delay

/**
 * Failure overlay: a 44% black scrim over the whole screen, with a centred card whose only action
 * is onExit.
 */
@Composable
fun FailedResultOverlay(
    engine: GameEngine,
    onExit: () -> Unit
) {
    // The scrim goes on this outer box, before any inset padding, so it also covers the system-bar
    // areas. The inner box applies the safeDrawing insets, so the card is centred within the safe
    // area only.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.44f)),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing),
            contentAlignment = Alignment.Center
        ) {
            // Modifier order matters here. The first 22dp padding is the margin to the screen
            // edge, widthIn caps the panel at 360dp, the panel is drawn, and the last 22dp padding
            // sits inside the panel.
            Column(
                modifier = Modifier
                    .padding(horizontal = 22.dp)
                    .widthIn(max = 360.dp)
                    .ultraThinPanel(RoundedCornerShape(24.dp), borderOpacity = 0.28f)
                    .padding(22.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(Icons.Filled.TimerOff, null, tint = Color.White, modifier = Modifier.size(42.dp))
                Text(l10n("result.failed.title"), color = Color.White, fontWeight = FontWeight.Black, fontSize = 30.sp, textAlign = TextAlign.Center)
                Text(
                    failedSummaryText(engine),
                    color = Color.White.copy(alpha = 0.76f), fontWeight = FontWeight.SemiBold, fontSize = 15.sp, textAlign = TextAlign.Center
                )
                // clickable comes before the vertical padding, so the padded 13dp bands above and
                // below the content are also part of the tap target.
                Row(
                    Modifier.fillMaxWidth()
                        .background(Color.White.copy(alpha = 0.14f), RoundedCornerShape(8.dp))
                        .border(1.dp, Color.White.copy(alpha = 0.22f), RoundedCornerShape(8.dp))
                        .clickable(onClick = onExit)
                        .padding(vertical = 13.dp),
                    horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Filled.Home, null, tint = Color.White, modifier = Modifier.size(15.dp))
                    // The leading space is the only gap between the icon and the label, since this
                    // row has no Spacer.
                    Text(" " + l10n("action.home"), color = Color.White, fontWeight = FontWeight.Black, fontSize = 16.sp)
                }
            }
        }
    }
}

/**
 * Chooses the failure message from the level's stepLimit. A non-null limit, such as 20, is
 * formatted into the step-limit string, and a null limit falls back to the generic incomplete
 * message.
 */
@Composable
private fun failedSummaryText(engine: GameEngine): String {
    val limit = engine.level.stepLimit
    return if (limit != null) l10nFormat("result.failed.step_limit", limit) else l10n("result.failed.incomplete")
}
/**
 * Win overlay: a sweep animation over the full screen, followed by an action bar anchored to the
 * bottom of the safe area.
 */
@Composable
fun WinCompletionOverlay(
    engine: GameEngine,
    onExit: () -> Unit,
    onRewardedPigmentGrant: () -> Unit = {}
) {
    // These three flags form the timeline. The sweep is visible from the start but does not move
    // until triggerSweep is set, and the action bar stays hidden until showActionBar is set.
    var triggerSweep by remember { mutableStateOf(false) }
    var showSweep by remember { mutableStateOf(true) }
    var showActionBar by remember { mutableStateOf(false) }

    // Timeline, keyed on the level id: the sweep starts at 650ms and animates for 2000ms, ending
    // near 2650ms. It is hidden at 2700ms, and its 360ms fade-out then runs until about 3060ms.
    // The bar appears at 2880ms, while that fade is still running.
    LaunchedEffect(engine.level.id) {
        delay(650)
        triggerSweep = true
        delay(2050)
        showSweep = false
        delay(180)
        showActionBar = true
    }

    // Flipping triggerSweep moves the target from 0 to 1, so progress follows EaseInOut over
    // 2000ms. Each new frame value recomposes CompletionSweep with the updated position.
    val sweepProgress by animateFloatAsState(
        targetValue = if (triggerSweep) 1f else 0f,
        animationSpec = tween(durationMillis = 2000, easing = EaseInOut),
        label = "sweep"
    )

    Box(Modifier.fillMaxSize()) {
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.001f)))

        AnimatedVisibility(
            visible = showSweep,
            enter = fadeIn(),
            exit = fadeOut(animationSpec = tween(durationMillis = 360, easing = EaseOut))
        ) {
            CompletionSweep(engine, sweepProgress, Modifier.fillMaxSize())
        }

        // Only the action bar gets the safeDrawing insets, so it sits above the system bars while
        // the sweep spans the whole screen.
        Box(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)) {
            // initialOffsetY = { it } starts the bar one full bar height below its final place. A
            // damping ratio of 0.86 is below 1, so the spring can overshoot slightly before
            // settling.
            AnimatedVisibility(
                visible = showActionBar,
                enter = slideInVertically(
                    animationSpec = spring(dampingRatio = 0.86f, stiffness = 224f),
                    initialOffsetY = { it }
                ) + fadeIn(),
                exit = fadeOut(),
                modifier = Modifier.align(Alignment.BottomCenter)
            ) {
                CompletionActionBar(
                    engine = engine,
                    onExit = onExit,
                    onRewardedPigmentGrant = onRewardedPigmentGrant,
                    modifier = Modifier.padding(start = 12.dp, end = 12.dp, bottom = 12.dp)
                )
            }
        }
    }
}

/**
 * Draws a tilted, blurred light ray and a thin ribbon moving left to right, plus a glow, a dot and
 * a hand icon travelling along a slightly rising path. Every position is a Dp offset from the
 * top-left corner, interpolated by progress.
 */
@Composable
private fun CompletionSweep(engine: GameEngine, progress: Float, modifier: Modifier = Modifier) {
    BoxWithConstraints(modifier = modifier) {
        // The ray is 92% of the width, capped at 460dp. For example, a 400dp-wide screen gives
        // 368dp, and a 600dp screen is capped at 460dp.
        val sweepWidth = minOf(maxWidth * 0.92f, 460.dp)
        // The centre starts 0.65 ray widths off the left edge and ends the same distance past the
        // right edge, so the ray begins and ends fully off screen. With w=368dp, startX is
        // -239.2dp and the ray spans -423.2dp to -55.2dp.
        val startX = -sweepWidth * 0.65f
        val endX = maxWidth + sweepWidth * 0.65f
        val centerY = maxHeight * 0.52f

        // The hand moves from 48dp left of the screen to 42dp past its right edge. Over the same
        // run it rises 36dp, from centerY+54dp to centerY+18dp.
        val trailX = lerpDp(-48.dp, maxWidth + 42.dp, progress)
        val trailY = lerpDp(centerY + 54.dp, centerY + 18.dp, progress)
        // The ribbon follows the same path as the ray, but its centre stays 18dp behind the ray's
        // centre.
        val ribbonCenterX = lerpDp(startX - 18.dp, endX - 18.dp, progress)
        val rayCenterX = lerpDp(startX, endX, progress)

        // The offset subtracts half the width and half the 20dp height, so (rayCenterX, centerY)
        // is the ray's centre. The -12° rotation pivots about that centre. The gradient reads
        // corners[0] and corners[3], so the level needs at least four corners.
        Box(
            Modifier
                .offset(x = rayCenterX - sweepWidth / 2f, y = centerY - 10.dp)
                .size(sweepWidth, 20.dp)
                .graphicsLayer { rotationZ = -12f }
                .alpha(0.86f)
                .blur(8.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color.Transparent,
                            engine.level.corners[0].composeColor().copy(alpha = 0.80f),
                            Color.White.copy(alpha = 0.96f),
                            engine.level.corners[3].composeColor().copy(alpha = 0.84f),
                            Color.Transparent
                        )
                    ),
                    RoundedCornerShape(50)
                )
        )

        // Subtracting 0.24w (half of 0.48w) centres the ribbon horizontally. The 1.5dp is half its
        // 3dp height, so its centre line sits 5dp above the ray's centre.
        Box(
            Modifier
                .offset(x = ribbonCenterX - sweepWidth * 0.24f, y = centerY - 5.dp - 1.5.dp)
                .size(sweepWidth * 0.48f, 3.dp)
                .graphicsLayer { rotationZ = -12f }
                .blur(2.5.dp)
                .background(Color.White.copy(alpha = 0.52f), RoundedCornerShape(50))
        )

        // A soft 72dp glow; subtracting 36dp, half its size, centres it on the trail point.
        Box(
            Modifier
                .offset(x = trailX - 36.dp, y = trailY - 36.dp)
                .size(72.dp)
                .blur(12.dp)
                .background(Color.White.copy(alpha = 0.26f), CircleShape)
        )
        // The -5dp terms centre this 10dp dot at (trailX-14dp, trailY-24dp). drawBehind paints a
        // halo of radius 1.6 times the width, about 16dp, which reaches past the box bounds. The
        // solid background comes later in the chain, so it is drawn on top of the halo.
        Box(
            Modifier
                .offset(x = trailX - 14.dp - 5.dp, y = trailY - 24.dp - 5.dp)
                .size(10.dp)
                .drawBehind { drawCircle(Color.White.copy(alpha = 0.72f), radius = 1.6f * size.width) }
                .background(Color.White.copy(alpha = 0.82f), CircleShape)
        )

        // Subtracting 18dp, half the 36dp size, centres the hand on the trail point. As progress
        // runs from 0 to 1, the hand shrinks from 1.02 to 0.96 scale and straightens from -16° to
        // -8°. shadowElevation is given in pixels here, not dp.
        Icon(
            Icons.Filled.PanToolAlt,
            null,
            tint = Color.White.copy(alpha = 0.96f),
            modifier = Modifier
                .offset(x = trailX - 18.dp, y = trailY - 18.dp)
                .size(36.dp)
                .graphicsLayer {
                    val scale = lerpFloat(1.02f, 0.96f, progress)
                    scaleX = scale
                    scaleY = scale
                    rotationZ = lerpFloat(-16f, -8f, progress)
                    shadowElevation = 8f
                    spotShadowColor = Color.Black.copy(alpha = 0.30f)
                    ambientShadowColor = Color.Black.copy(alpha = 0.30f)
                }
        )
    }
}

/**
 * Completion bar: the title, a summary, and the replay, home and next actions. A pigment warning
 * row appears below them after a failed action.
 */
@Composable
private fun CompletionActionBar(
    engine: GameEngine,
    onExit: () -> Unit,
    onRewardedPigmentGrant: () -> Unit,
    modifier: Modifier = Modifier
) {
    var showingWarning by remember { mutableStateOf(false) }
    val coordinator = LocalAdCoordinator.current
    // canWatchAd is read during composition, and it needs both the engine's permission and a ready
    // ad. When there is no next level, the title switches to the campaign-complete text. bestText
    // falls back to the recorded-score text when no best move count exists.
    val canWatchAd = engine.canGrantRewardedAdPigment && coordinator.pigmentAds.isReady
    val winTitle = l10n(if (engine.hasNextLevel) "result.win.title" else "result.campaign_complete.title")
    val bestText = engine.bestMovesForCurrentLevel?.let { l10nFormat("result.best", it) } ?: l10n("result.score_recorded")
    val summaryText = l10nFormat("completion.summary", engine.moves, engine.lastCompletionReward, bestText)
    Column(
        modifier = modifier
            .widthIn(max = 620.dp)
            .shadow(
                elevation = 12.dp,
                shape = RoundedCornerShape(18.dp)
            )
            .frostedLightPanel(RoundedCornerShape(18.dp), borderOpacity = 0.24f)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Both lambdas compose Summary and Actions. The row slot is always composed so it can be
        // measured. When the stacked layout is chosen, the stacked slot is composed as well, and
        // only the stacked nodes are placed.
        RowIfFitsElseStacked(
            row = {
                Summary(engine, winTitle, summaryText)
                Spacer(Modifier.size(10.dp))
                Actions(engine, onExit) { showingWarning = true }
            },
            stacked = {
                Summary(engine, winTitle, summaryText)
                Actions(engine, onExit) { showingWarning = true }
            }
        )
        // The "+30" label below writes REWARDED_AD_PIGMENT_AMOUNT out as text, so it must follow
        // that constant.
        if (showingWarning) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    if (canWatchAd) l10nFormat("completion.insufficient_with_ad", GameEngine.REWARDED_AD_PIGMENT_AMOUNT) else l10n("completion.insufficient_no_ad"),
                    modifier = Modifier.weight(1f, fill = false),
                    color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 2
                )
                Spacer(Modifier.size(8.dp))
                if (canWatchAd) {
                    Row(
                        Modifier.height(34.dp).defaultMinSize(minWidth = 80.dp)
                            .background(Color.White.copy(alpha = 0.92f), RoundedCornerShape(8.dp))
                            .border(1.dp, Color.White.copy(alpha = 0.36f), RoundedCornerShape(8.dp))
                            .clickable {
                                // The engine's permission is checked again at tap time, because
                                // canWatchAd may be stale. onReward returns whether the engine
                                // actually granted the pigment, and it hides the warning only when
                                // that grant succeeds.
                                if (engine.canGrantRewardedAdPigment) {
                                    engine.logRewardedAdButtonTap("completion_action_bar", engine.level)
                                    coordinator.pigmentAds.showAd(
                                        source = "completion_action_bar",
                                        onReward = {
                                            if (engine.grantRewardedAdPigment()) {
                                                showingWarning = false
                                                true
                                            } else {
                                                false
                                            }
                                        },
                                        onRewardDismissed = onRewardedPigmentGrant
                                    )
                                }
                            }
                            .padding(horizontal = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Filled.SmartDisplay, null, tint = Color.Black, modifier = Modifier.size(13.dp))
                        Spacer(Modifier.size(5.dp))
                        Text("+30", color = Color.Black, fontSize = 13.sp, fontWeight = FontWeight.Black, maxLines = 1)
                    }
                }
            }
        }
    }
}

/**
 * The badge shows AutoAwesome while more levels remain and Verified otherwise. The summary is held
 * to one line.
 */
@Composable
private fun Summary(engine: GameEngine, winTitle: String, summaryText: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(36.dp).background(Color.White.copy(alpha = 0.92f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                if (engine.hasNextLevel) Icons.Filled.AutoAwesome else Icons.Filled.Verified,
                null,
                tint = Color.Black,
                modifier = Modifier.size(20.dp)
            )
        }
        Spacer(Modifier.size(10.dp))
        Column(verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.Start) {
            Text(winTitle, color = Color.White, fontWeight = FontWeight.Black, fontSize = 17.sp)
            Text(summaryText, color = Color.White.copy(alpha = 0.7f), fontWeight = FontWeight.Bold, fontSize = 12.sp, maxLines = 1)
        }
    }
}

/**
 * Replay and Next call the engine directly. A false result from either one is logged and turns on
 * the warning. Home simply forwards onExit.
 */
@Composable
private fun Actions(engine: GameEngine, onExit: () -> Unit, onShowWarning: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        IconActionButton(Icons.Filled.Replay, l10n("a11y.replay_level")) {
            if (!engine.restartCurrentLevel()) {
                logInsufficient(engine, "completion_restart", engine.level)
                onShowWarning()
            }
        }
        IconActionButton(Icons.Filled.Home, l10n("a11y.return_to_levels"), onExit)
        if (engine.hasNextLevel) {
            Row(
                Modifier.height(38.dp).defaultMinSize(minWidth = 92.dp)
                    .background(Color.White.copy(alpha = 0.92f), RoundedCornerShape(8.dp))
                    .border(1.dp, Color.White.copy(alpha = 0.36f), RoundedCornerShape(8.dp))
                    .clickable {
                        // The target level is read before nextLevel() runs, since a successful
                        // call may change levelIndex. That way the log names the level the player
                        // tried to enter. getOrNull returns null past the end of the list, and the
                        // log then falls back to the current level.
                        val nextLevel = engine.levels.getOrNull(engine.levelIndex + 1)
                        if (!engine.nextLevel()) {
                            logInsufficient(engine, "completion_next", nextLevel ?: engine.level)
                            onShowWarning()
                        }
                    }
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Filled.East, null, tint = Color.Black, modifier = Modifier.size(16.dp))
                Spacer(Modifier.size(5.dp))
                Text(l10n("action.next_level"), color = Color.Black, fontWeight = FontWeight.Black, fontSize = 17.sp, maxLines = 1)
            }
        }
    }
}

/**
 * Measures the row content first. It places the children side by side only when the row slot
 * yields at least two top-level placeables and their widths plus gaps fit maxWidth; otherwise it
 * composes, measures and places the stacked slot top to bottom.
 */
@Composable
private fun RowIfFitsElseStacked(
    modifier: Modifier = Modifier,
    row: @Composable () -> Unit,
    stacked: @Composable ColumnScope.() -> Unit
) {
    SubcomposeLayout(modifier = modifier) { constraints ->
        val gap = 14.dp.roundToPx()
        // The row slot is composed bare, so each of its children is a placeable of its own.
        val rowMeasurables = subcompose("row", row)
        // Each row child is measured with only a width cap. The minimum width is 0 and the height
        // is unbounded.
        val rowPlaceables = rowMeasurables.map { measurable ->
            measurable.measure(Constraints(maxWidth = constraints.maxWidth))
        }

        // Example at 3x density: children of 200px and 150px plus a 42px gap give 392px, so the
        // row is used only if maxWidth is at least 392.
        val naturalWidth = rowPlaceables.sumOf { it.width } + gap * (rowPlaceables.size - 1)
        if (rowPlaceables.size >= 2 && naturalWidth <= constraints.maxWidth) {
            val height = rowPlaceables.maxOf { it.height }
            layout(naturalWidth, height) {
                var x = 0
                rowPlaceables.forEach { placeable ->
                    val y = (height - placeable.height) / 2
                    placeable.placeRelative(x, y)
                    x += placeable.width + gap
                }
            }
        } else {
            val stackedMeasurables = subcompose("stacked") {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                    stacked()
                }
            }
            // Stacked children get the incoming constraints unchanged. maxOf throws on an empty
            // list, so the stacked slot must emit at least one node.
            val stackedPlaceables = stackedMeasurables.map { measurable ->
                measurable.measure(constraints)
            }
            val gapY = 12.dp.roundToPx()
            val width = stackedPlaceables.maxOf { it.width }
            val height = stackedPlaceables.sumOf { it.height } + gapY * (stackedPlaceables.size - 1)
            layout(width, height) {
                var y = 0
                stackedPlaceables.forEach { placeable ->
                    placeable.placeRelative(0, y)
                    y += placeable.height + gapY
                }
            }
        }
    }
}

/**
 * A 38dp square, the same height as the Next button, so the two line up in Actions.
 */
@Composable
private fun IconActionButton(vector: ImageVector, contentDescription: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(38.dp)
            .background(Color.White.copy(alpha = 0.14f), RoundedCornerShape(8.dp))
            .border(1.dp, Color.White.copy(alpha = 0.22f), RoundedCornerShape(8.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(vector, contentDescription, tint = Color.White, modifier = Modifier.size(18.dp))
    }
}

/**
 * Records a challenge_insufficient_pigment event with the source tag, the level's id, display
 * number and mode, and the current pigment. The cost is engine.challengeCost for the level passed
 * in, which for the Next action is the target level.
 */
private fun logInsufficient(engine: GameEngine, source: String, level: LevelSpec) {
    AppLogger.log(
        "challenge_insufficient_pigment",
        AppLogger.content(
            mapOf(
                "source" to source,
                "level_id" to level.id,
                "level_number" to level.displayNumber,
                "mode" to level.mode.rawValue,
                "cost" to engine.challengeCost(level),
                "pigment" to engine.pigment
            )
        )
    )
}

/**
 * Linear interpolation: fraction 0 gives start and 1 gives stop, and fractions outside that range
 * are not clamped. For example, lerpDp(-48dp, 452dp, 0.5f) gives 202dp.
 */
private fun lerpDp(start: Dp, stop: Dp, fraction: Float): Dp =
    start + (stop - start) * fraction

/**
 * Same formula for floats. For example, lerpFloat(-16f, -8f, 0.25f) gives -14f.
 */
private fun lerpFloat(start: Float, stop: Float, fraction: Float): Float =
    start + (stop - start) * fraction
