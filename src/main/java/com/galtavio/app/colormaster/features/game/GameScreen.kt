/*
 * Builds the in-level game screen in Compose: a backdrop, then a column with the header, the board
 * and, only in RGB_LAB mode, a channel switcher, with overlays stacked above in one Box. Two local
 * flags, showRuleGuide and showExitConfirm, drive the animated rule guide and exit dialogs. The
 * engine's won and failed states pick the result overlay. Hint taps go through the rewarded ad
 * coordinator. Two effects react to engine state: one opens the guide the first time a mode is
 * played, and one submits leaderboard scores after a win.
 */
package com.galtavio.app.colormaster.features.game

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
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
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtavio.app.colormaster.core.ads.LocalAdCoordinator
import com.galtavio.app.colormaster.core.engine.GameEngine
import com.galtavio.app.colormaster.core.localization.l10n
import com.galtavio.app.colormaster.core.localization.l10nFormat
import com.galtavio.app.colormaster.core.logging.AppLogger
import com.galtavio.app.colormaster.core.models.GameMode
import com.galtavio.app.colormaster.core.models.LevelSpec
import com.galtavio.app.colormaster.core.review.ReviewPromptManager
import com.galtavio.app.colormaster.core.taptap.LeaderboardService
import com.galtavio.app.colormaster.designsystem.GameBackdrop
import com.galtavio.app.colormaster.designsystem.GameButton
import com.galtavio.app.colormaster.designsystem.GameButtonRole
import com.galtavio.app.colormaster.designsystem.icon
import com.galtavio.app.colormaster.designsystem.ultraThinPanel

import kotlinx.coroutines.delay

/**
 * Entry composable for a level; the three callbacks default to no-ops, so callers only wire the ad
 * and reward outcomes they handle.
 */
@Composable
fun GameScreen(
    engine: GameEngine,
    reviewManager: ReviewPromptManager,
    onExit: () -> Unit,
    onHintGranted: () -> Unit = {},
    onRewardedPigmentGrant: () -> Unit = {},
    onAdUnavailable: () -> Unit = {},
) {
    // The ad coordinator comes from a composition local, so an ancestor must supply the instance
    // whose hintAds is used below.
    val adCoordinator = LocalAdCoordinator.current
    // Remembered across recompositions; set by the header's guide button or the first-play effect,
    // and cleared only by the guide's own close actions.
    var showRuleGuide by remember { mutableStateOf(false) }
    var showExitConfirm by remember { mutableStateOf(false) }

    // Children of this Box draw in declaration order, so the result overlays cover the board and
    // the guide and exit dialogs cover the result overlays.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        GameBackdrop(engine)
        // Safe-drawing insets keep the header and board clear of system bars and cutouts, while
        // the backdrop above still fills the whole screen.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            GameHeaderView(
                engine = engine,
                onBack = {
                    if (engine.won || engine.failed) {
                        // Once the level has ended there is no progress to lose, so back leaves at
                        // once without asking.
                        onExit()
                    } else {
                        // Mid-level, back only opens the confirmation dialog; leaving then depends
                        // on the user choosing exit there.
                        showExitConfirm = true
                    }
                },
                onShowGuide = { showRuleGuide = true },
                onHint = {
                    // A hint is only offered through a rewarded ad that is not already showing.
                    if (engine.canRequestHint && !adCoordinator.hintAds.isPresenting) {
                        // The tap is logged with the level context and remaining hints before the
                        // ad request, so it is recorded even when no ad turns out to be available.
                        AppLogger.log(
                            "hint_ad_button_tap",
                            AppLogger.content(
                                mapOf(
                                    "level_id" to engine.level.id,
                                    "level_number" to engine.level.displayNumber,
                                    "mode" to engine.level.mode.rawValue,
                                    "hints_remaining" to engine.hintsRemaining,
                                )
                            )
                        )
                        // The engine's hint is requested as the reward; onHintGranted runs when
                        // the rewarded ad is dismissed, and onAdUnavailable is the fallback.
                        adCoordinator.hintAds.showAd(
                            source = "game_hint",
                            onReward = { engine.requestHint() },
                            onRewardDismissed = onHintGranted,
                            onUnavailable = onAdUnavailable,
                        )
                    }
                },
            )
            // Weight 1 gives the board all the height left after the header and the optional
            // switcher.
            Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                GameBoardView(engine)
            }
            if (engine.level.mode == GameMode.RGB_LAB) {
                Row(modifier = Modifier.padding(horizontal = 18.dp)) {
                    RGBChannelSwitcher(engine)
                }
            }
        }

        // Show the rule guide the first time a mode is played.
        LaunchedEffect(engine.level.mode) {
            // Keyed on the mode, so this runs on first composition and again only when the mode
            // changes; modes already seen skip the guide entirely.
            if (engine.hasSeenMode(engine.level.mode)) return@LaunchedEffect
            // If the effect is cancelled during this wait, because the mode changes or the screen
            // leaves composition, markModeSeen is never reached and the guide will be offered on a
            // later visit.
            delay(400)
            // A level that ends within the delay does not get the guide on top of its result, but
            // the mode is still marked seen below.
            if (!engine.won && !engine.failed) {
                showRuleGuide = true
            }
            engine.markModeSeen(engine.level.mode)
        }

        // Keyed on won, so this runs on first composition and whenever won changes; the body acts
        // only while won is true.
        LaunchedEffect(engine.won) {
            if (engine.won) {
                // The fun score is skipped when debugAllCleared is set, while the per-level
                // submission below does not check that flag.
                if (!engine.debugAllCleared) {
                    LeaderboardService.submitFunScore(engine.moves)
                }
                // A level score is submitted only when the engine returns a pending level id; a
                // null skips it.
                engine.consumePendingLeaderboardLevel()?.let { levelId ->
                    LeaderboardService.submitLevelScore(levelId, engine.moves)
                }
            }
        }

        // Won is tested before failed, so if both were true the win overlay would be shown.
        if (engine.won) {
            WinCompletionOverlay(
                engine = engine,
                onExit = {
                    engine.consumePendingReviewMilestone()?.let(reviewManager::registerMilestone)
                    onExit()
                },
                onRewardedPigmentGrant = onRewardedPigmentGrant,
            )
        } else if (engine.failed) {
            FailedResultOverlay(engine = engine, onExit = onExit)
        }

        // Both dialogs use the same 180 ms ease-out fade combined with a slight scale between 0.98
        // and 1.
        AnimatedVisibility(
            visible = showRuleGuide,
            modifier = Modifier.align(Alignment.Center),
            enter = fadeIn(animationSpec = tween(180, easing = EaseOut)) +
                scaleIn(animationSpec = tween(180, easing = EaseOut), initialScale = 0.98f),
            exit = fadeOut(animationSpec = tween(180, easing = EaseOut)) +
                scaleOut(animationSpec = tween(180, easing = EaseOut), targetScale = 0.98f),
        ) {
            RuleGuideOverlay(
                level = engine.level,
                onClose = { showRuleGuide = false },
            )
        }

        AnimatedVisibility(
            visible = showExitConfirm,
            modifier = Modifier.align(Alignment.Center),
            enter = fadeIn(animationSpec = tween(180, easing = EaseOut)) +
                scaleIn(animationSpec = tween(180, easing = EaseOut), initialScale = 0.98f),
            exit = fadeOut(animationSpec = tween(180, easing = EaseOut)) +
                scaleOut(animationSpec = tween(180, easing = EaseOut), targetScale = 0.98f),
        ) {
            // isReplay is true for a level already cleared, which switches the dialog to its
            // replay message.
            ExitConfirmationOverlay(
                isReplay = engine.hasCleared(engine.level),
                onStay = { showExitConfirm = false },
                onExit = {
                    AppLogger.log(
                        "level_exit",
                        AppLogger.content(
                            mapOf(
                                "level_id" to engine.level.id,
                                "level_number" to engine.level.displayNumber,
                                "mode" to engine.level.mode.rawValue,
                                "moves" to engine.moves,
                                "won" to engine.won,
                                "failed" to engine.failed,
                            )
                        )
                    )
                    showExitConfirm = false
                    onExit()
                },
            )
        }
    }
}

/**
 * Modal dialog with two outcomes. Tapping the dimmed scrim behaves like "keep playing", and only
 * the primary button exits.
 */
@Composable
private fun ExitConfirmationOverlay(
    isReplay: Boolean,
    onStay: () -> Unit,
    onExit: () -> Unit,
) {
    // The outer Box covers the whole screen with a 50% black scrim whose click calls onStay.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f))
            .clickable(onClick = onStay),
    ) {
        Box(
            modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing),
            contentAlignment = Alignment.Center,
        ) {
            // Modifier order matters: the outer 18 dp padding sits outside the shadow and panel,
            // and the 20 dp padding sits inside them.
            Column(
                modifier = Modifier
                    .padding(horizontal = 18.dp)
                    .shadow(elevation = 12.dp, shape = RoundedCornerShape(24.dp))
                    .ultraThinPanel(RoundedCornerShape(24.dp), borderOpacity = 0.28f)
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(l10n("exit.title"), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Black)
                    Text(
                        if (isReplay) l10n("exit.message_replay") else l10n("exit.message"),
                        color = Color.White.copy(alpha = 0.7f),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // Both buttons use weight 1, so they split the row width equally whatever the
                // length of the localized labels.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    GameButton(
                        role = GameButtonRole.SECONDARY,
                        verticalPadding = 12.dp,
                        backgroundNormal = 0.10f,
                        backgroundPressed = 0.18f,
                        strokeOpacity = 0.24f,
                        onClick = onStay,
                        modifier = Modifier.weight(1f),
                        content = GameScreenButtonContents.stayLabel,
                    )
                    GameButton(
                        role = GameButtonRole.PRIMARY,
                        verticalPadding = 12.dp,
                        backgroundNormal = 0.90f,
                        backgroundPressed = 0.74f,
                        strokeOpacity = 0.36f,
                        onClick = onExit,
                        modifier = Modifier.weight(1f),
                        content = GameScreenButtonContents.leaveLabel,
                    )
                }
            }
        }
    }
}

/**
 * Shows the rule guide for the level's mode, built from localized keys in level.mode.ruleGuide.
 * The scrim, the round close button and the confirm row all call the same onClose.
 */
@Composable
fun RuleGuideOverlay(
    level: LevelSpec,
    onClose: () -> Unit,
) {
    val guide = level.mode.ruleGuide
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f))
            .clickable(onClick = onClose),
    ) {
        Box(
            modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier
                    .padding(horizontal = 18.dp)
                    .shadow(elevation = 12.dp, shape = RoundedCornerShape(24.dp))
                    .ultraThinPanel(RoundedCornerShape(24.dp), borderOpacity = 0.28f)
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Row(modifier = Modifier) {
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .background(Color.White.copy(alpha = 0.92f), CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The icon is decorative with a null description, because the mode title
                        // next to it carries the meaning.
                        Icon(
                            imageVector = level.mode.icon(),
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = Color.Black,
                        )
                    }
                    Spacer(Modifier.size(12.dp))
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(level.mode.badge, color = Color.White.copy(alpha = 0.58f), fontSize = 11.sp, fontWeight = FontWeight.Black)
                        Text(l10n(level.mode.titleKey), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Black)
                        // The header shows the level's display number and localized name through a
                        // format key.
                        Text(
                            l10nFormat("rule.level_header", level.displayNumber, l10n(level.nameKey)),
                            color = Color.White.copy(alpha = 0.64f),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    Box(
                        modifier = Modifier.size(32.dp).background(Color.White.copy(alpha = 0.13f), CircleShape).clickable(onClick = onClose),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Filled.Close, l10n("a11y.close_rule_guide"), modifier = Modifier.size(14.dp), tint = Color.White)
                    }
                }
                // Capped at 360 dp and scrollable, so a long guide scrolls while the header and
                // confirm row stay in view.
                Column(
                    modifier = Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(15.dp),
                ) {
                    Text(l10n(guide.headlineKey), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Black)
                    // The single reason is wrapped in a one-item list so it reuses the same
                    // bulleted layout as the rules and tips.
                    GuideSection(l10n("guide.why"), listOf(l10n(guide.reasonKey)))
                    GuideSection(l10n("guide.rules"), guide.ruleKeys.map { l10n(it) })
                    GuideSection(l10n("guide.tips"), guide.tipKeys.map { l10n(it) })
                }
                // The confirm row is a custom clickable Row rather than a GameButton, with an 8 dp
                // translucent fill and border.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White.copy(alpha = 0.18f), RoundedCornerShape(8.dp))
                        .border(1.dp, Color.White.copy(alpha = 0.25f), RoundedCornerShape(8.dp))
                        .clickable(onClick = onClose)
                        .padding(vertical = 13.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.Check, null, modifier = Modifier.size(15.dp), tint = Color.White)
                    // The leading space is the only gap between the check icon and the label,
                    // because the row has no spacer.
                    Text(" " + l10n("action.got_it"), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Renders a dim title over a bulleted list; with an empty list only the title is drawn.
 */
@Composable
private fun GuideSection(title: String, items: List<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, color = Color.White.copy(alpha = 0.58f), fontSize = 12.sp, fontWeight = FontWeight.Black)
        Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
            items.forEach { item ->
                Row {
                    // The 7 dp top padding lowers the 5 dp dot toward the first line of the 15 sp
                    // text, and multi-line items wrap beside the dot.
                    Box(
                        modifier = Modifier
                            .padding(top = 7.dp)
                            .size(5.dp)
                            .background(Color.White.copy(alpha = 0.74f), CircleShape),
                    )
                    Spacer(Modifier.size(8.dp))
                    Text(item, color = Color.White.copy(alpha = 0.82f), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
