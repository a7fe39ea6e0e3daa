/*
 * Renders the level-selection screen: a header with the title, an optional leaderboard button, a
 * settings button and the pigment badge, then a daily-supply bar, the layer tabs and an adaptive
 * grid of level tiles read from the engine. Tapping an unlocked level either starts a cleared
 * level at once through onPlay or stores any other level in local state so a confirmation overlay
 * opens over the grid. That overlay shows the entry cost and the first-clear reward. It asks the
 * engine to begin the challenge before handing the level to onPlay, and offers a rewarded ad when
 * pigment is short. LevelSelectScreen owns the settings and pending-challenge state, while
 * DailySupplyBar and the overlay read engine flags on each recomposition and report back through
 * the lambdas passed in.
 */
package com.galtavio.app.colormaster.features.levelselect

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Settings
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtavio.app.colormaster.core.ads.LocalAdCoordinator
import com.galtavio.app.colormaster.core.engine.GameEngine
import com.galtavio.app.colormaster.core.localization.l10n
import com.galtavio.app.colormaster.core.localization.l10nFormat
import com.galtavio.app.colormaster.core.logging.AppLogger
import com.galtavio.app.colormaster.core.models.LevelSpec
import com.galtavio.app.colormaster.core.taptap.LeaderboardCatalog
import com.galtavio.app.colormaster.core.taptap.LeaderboardService
import com.galtavio.app.colormaster.designsystem.GameBackdrop
import com.galtavio.app.colormaster.designsystem.GameButton
import com.galtavio.app.colormaster.designsystem.GameButtonRole
import com.galtavio.app.colormaster.designsystem.SupplyButton
import com.galtavio.app.colormaster.designsystem.ultraThinPanel
import com.galtavio.app.colormaster.features.game.GameHUDPigmentBadge

/**
 * Entry composable for the screen. The engine supplies visible levels, stats, unlock checks and
 * challenge start. onPlay receives the level to launch. onRewardedPigmentGrant is handed down as
 * the dismiss callback of every rewarded ad shown here. onDailySupplyFeedback receives whether a
 * daily claim succeeded.
 */
@Composable
fun LevelSelectScreen(
    engine: GameEngine,
    onPlay: (LevelSpec) -> Unit,
    onRewardedPigmentGrant: () -> Unit,
    onDailySupplyFeedback: (Boolean) -> Unit,
) {
    // Held with remember, not rememberSaveable, so this flag and the pending challenge below
    // survive recomposition but reset when the composition is recreated.
    var showSettings by remember { mutableStateOf(false) }
    // Null means no confirmation overlay is shown. A non-null level is the paid challenge waiting
    // for confirmation, and it drives ChallengeConfirmationOverlay at the bottom of the outer Box.
    val selectedChallengeState = remember { mutableStateOf<LevelSpec?>(null) }
    var selectedChallenge by selectedChallengeState
    val context = LocalContext.current
    // The safe cast yields null when the composition's context is not an Activity. In that case
    // the leaderboard button is not composed, since openLeaderboard is given an Activity.
    val activity = context as? Activity

    // Children of this Box stack in order: backdrop, then the main column, then the overlays. The
    // overlays come last so they draw above the grid.
    Box(modifier = Modifier.fillMaxSize()) {
        GameBackdrop(engine = engine)
        // safeDrawing insets keep the header and grid clear of system bars and display cutouts,
        // with an extra 24dp at the top.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(top = 24.dp),
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 18.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // weight(1f) gives the title column whatever width the icon buttons leave, so the
                // buttons stay at the trailing edge. maxLines = 1 truncates long titles instead of
                // wrapping them.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "色彩大师",
                        color = Color.White,
                        fontSize = 34.sp,
                        fontWeight = FontWeight.Black,
                        maxLines = 1,
                    )
                    Spacer(modifier = Modifier.height(5.dp))
                    Text(
                        l10n("level_select.subtitle"),
                        color = Color.White.copy(alpha = 0.72f),
                        fontWeight = FontWeight.Bold,
                        fontSize = 16.sp,
                        maxLines = 1,
                    )
                }
                Spacer(modifier = Modifier.size(8.dp))
                // Both conditions must hold: the catalog must report at least one board, and an
                // Activity must exist. The trailing 10dp spacer sits inside the same if, so no gap
                // is left when the button is hidden.
                if (LeaderboardCatalog.hasAnyBoard && activity != null) {
                    Box(
                        modifier = Modifier
                            .size(38.dp)
                            .background(Color.White.copy(alpha = 0.16f), CircleShape)
                            .border(1.dp, Color.White.copy(alpha = 0.22f), CircleShape)
                            .clickable {
                                // Passes the keys of engine.stats. The grid below looks up stats
                                // by level id, so these keys are the ids of levels that have stats
                                // recorded.
                                LeaderboardService.openLeaderboard(activity, engine.stats.keys)
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.Filled.EmojiEvents,
                            contentDescription = l10n("a11y.leaderboard"),
                            tint = Color.White,
                        )
                    }
                    Spacer(modifier = Modifier.size(10.dp))
                }
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .background(Color.White.copy(alpha = 0.16f), CircleShape)
                        .border(1.dp, Color.White.copy(alpha = 0.22f), CircleShape)
                        .clickable {
                            // Logs the open event before the flag flips, so the event is recorded
                            // even if the overlay later fails to compose.
                            AppLogger.log("settings_open")
                            showSettings = true
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Filled.Settings,
                        contentDescription = l10n("a11y.settings"),
                        tint = Color.White,
                    )
                }
                Spacer(modifier = Modifier.size(10.dp))
                GameHUDPigmentBadge(engine = engine)
            }
            Spacer(modifier = Modifier.height(16.dp))
            DailySupplyBar(
                engine = engine,
                onRewardedPigmentGrant = onRewardedPigmentGrant,
                onDailySupplyFeedback = onDailySupplyFeedback,
            )
            Spacer(modifier = Modifier.height(16.dp))
            // Phone metrics are always used here, whatever the available width; the tabs and the
            // grid share this one instance for padding and spacing.
            val layout = LevelSelectLayoutMetrics.phone
            Column {
                LayerTabs(
                    engine = engine,
                    metrics = layout,
                )

                // Adaptive(74.dp) fits as many columns as keep each at least 74dp wide. For
                // instance, with 320dp of usable width and 10dp spacing, (320 + 10) / (74 + 10)
                // gives 3 columns, which then stretch to fill the row.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(74.dp),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = layout.gridHorizontalPadding,
                        top = 18.dp,
                        end = layout.gridHorizontalPadding,
                        bottom = 24.dp,
                    ),
                    verticalArrangement = Arrangement.spacedBy(layout.gridSpacing),
                    horizontalArrangement = Arrangement.spacedBy(layout.gridSpacing),
                ) {
                    // Keying by id lets items keep their state and position when visibleLevels
                    // changes. Level ids must be unique, because a lazy grid rejects duplicate
                    // keys. A cleared level starts at once through beginChallenge; any other
                    // unlocked level opens the confirmation overlay through selectedChallengeState.
                    val levels = engine.visibleLevels
                    items(
                        count = levels.size,
                        key = LevelSelectGridKey({ (it as LevelSpec).id }, levels),
                        span = LevelSelectGridSpan({ _, _ -> GridItemSpan(1) }, levels),
                        contentType = LevelSelectGridContentType(LevelSelectGridNoContentType, levels),
                    ) { index ->
                        LevelSelectGridItem(levels, index, engine, layout, onPlay, selectedChallengeState)
                    }
                }
            }
        }
        // Drawn after the main column so the settings overlay covers the header and grid; its
        // onDismiss resets the flag and removes it.
        if (showSettings) {
            SettingsOverlay(onDismiss = { showSettings = false })
        }
        // The overlay exists only while a challenge is pending. Every cancel path sets the state
        // back to null, which removes the overlay on the next recomposition.
        selectedChallenge?.let { level ->
            ChallengeConfirmationOverlay(
                engine = engine,
                level = level,
                onCancel = { selectedChallenge = null },
                onPlay = {
                    if (engine.beginChallenge(level)) {
                        // Runs only when beginChallenge returns true. On false the overlay stays
                        // open with the same level, and onPlay is not called. The state is cleared
                        // before onPlay so the overlay is gone if this screen is shown again.
                        selectedChallenge = null
                        onPlay(level)
                    }
                },
                onRewardedPigmentGrant = onRewardedPigmentGrant,
            )
        }
    }
}

/**
 * Shows whether today's supply is available, a claim button, and, after the claim, an optional
 * watch-ad button. It adapts sizes to a compact layout when the bar is narrower than 336dp.
 */
@Composable
private fun DailySupplyBar(
    engine: GameEngine,
    onRewardedPigmentGrant: () -> Unit,
    onDailySupplyFeedback: (Boolean) -> Unit,
) {
    val adCoordinator = LocalAdCoordinator.current
    // The ad offer requires all three conditions: the daily supply has already been claimed, the
    // engine still allows rewarded pigment, and the pigment ad reports ready. The value is
    // computed on each recomposition of this bar.
    val canWatchAd = !engine.canClaimDailySupply &&
        engine.canGrantRewardedAdPigment &&
        adCoordinator.pigmentAds.isReady

    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        // For example, a 320dp-wide bar is compact: 6dp gaps, a 26dp icon circle, 11sp label and
        // 72dp minimum button width. At 360dp the bar uses 8dp, 28dp, 12sp and 84dp.
        val compact = this.maxWidth < 336.dp
        val itemGap = if (compact) 6.dp else 8.dp

        Row(
            modifier = Modifier
                .height(34.dp)
                .padding(horizontal = 18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(if (compact) 26.dp else 28.dp)
                        .background(Color.White.copy(alpha = 0.9f), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Filled.Brush, null, tint = Color.Black, modifier = Modifier.size(14.dp))
                }
                Spacer(modifier = Modifier.size(itemGap))
                Text(
                    if (engine.canClaimDailySupply) l10n("daily_supply.available") else l10n("daily_supply.claimed"),
                    color = Color.White.copy(alpha = 0.72f),
                    fontWeight = FontWeight.Bold,
                    fontSize = if (compact) 11.sp else 12.sp,
                    maxLines = 1,
                )
            }
            // The weighted spacer takes the leftover width, pushing the claim and ad buttons to
            // the trailing edge of the bar.
            Spacer(modifier = Modifier.weight(1f))
            // Drawn as primary only while the engine reports the supply as claimable. The click
            // always asks the engine, which decides through claimDailySupplyIfAvailable.
            SupplyButton(
                isPrimary = engine.canClaimDailySupply,
                modifier = Modifier
                    .height(34.dp)
                    .defaultMinSize(minWidth = if (compact) 72.dp else 84.dp),
                onClick = {
                    val claimed = engine.claimDailySupplyIfAvailable()
                    if (!claimed) {
                        // A false result is logged as a repeat tap together with the current
                        // pigment. onDailySupplyFeedback is called on both outcomes, carrying the
                        // claim result.
                        AppLogger.log("daily_supply_repeat_tap", AppLogger.content(mapOf("pigment" to engine.pigment)))
                    }
                    onDailySupplyFeedback(claimed)
                },
                content = LevelSelectButtonContents.dailySupplyBadge,
            )
            Spacer(modifier = Modifier.size(itemGap))
            if (canWatchAd) {
                SupplyButton(
                    isPrimary = false,
                    modifier = Modifier
                        .height(34.dp)
                        .defaultMinSize(minWidth = if (compact) 72.dp else 84.dp),
                    onClick = {
                        if (engine.canGrantRewardedAdPigment) {
                            // canGrantRewardedAdPigment is checked again at tap time, because it
                            // may have changed since composition. The tap is logged with this
                            // source before the ad is requested. The reward is granted through the
                            // engine, and dismissal is forwarded to onRewardedPigmentGrant.
                            engine.logRewardedAdButtonTap("daily_supply_bar")
                            adCoordinator.pigmentAds.showAd(
                                source = "daily_supply_bar",
                                onReward = { engine.grantRewardedAdPigment() },
                                onRewardDismissed = onRewardedPigmentGrant,
                            )
                        }
                    },
                    content = LevelSelectButtonContents.adSupplyBadge,
                )
            }
        }
    }
}

/**
 * Modal card for a paid challenge. It shows the level title, its mode and name, the entry cost and
 * the first-clear reward. It offers Start when pigment suffices, otherwise a rewarded ad when one
 * is available, and Cancel in every case.
 */
@Composable
private fun ChallengeConfirmationOverlay(
    engine: GameEngine,
    level: LevelSpec,
    onCancel: () -> Unit,
    onPlay: () -> Unit,
    onRewardedPigmentGrant: () -> Unit,
) {
    val adCoordinator = LocalAdCoordinator.current
    // The cost shown comes from engine.challengeCost rather than level.entryCost, and
    // affordability comes from canAffordChallenge. The engine decides both.
    val cost = engine.challengeCost(level)
    val canPlay = engine.canAffordChallenge(level)
    val canWatchAd = engine.canGrantRewardedAdPigment && adCoordinator.pigmentAds.isReady
    // Keyed on level.id, so the insufficient-pigment event is logged once per level shown, not on
    // every recomposition. The effect uses canPlay and the pigment count from the composition that
    // launched it.
    LaunchedEffect(level.id) {
        if (!canPlay) {
            AppLogger.log(
                "challenge_insufficient_pigment",
                AppLogger.content(
                    mapOf(
                        "source" to "challenge_confirmation",
                        "level_id" to level.id,
                        "level_number" to level.displayNumber,
                        "mode" to level.mode.rawValue,
                        "cost" to cost,
                        "pigment" to engine.pigment,
                    ),
                ),
            )
        }
    }
    // A dimmed full-screen scrim. Tapping anywhere on it calls onCancel, the same path as the
    // close button and the Cancel button.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.44f))
            .clickable(onClick = onCancel),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing),
            contentAlignment = Alignment.Center,
        ) {
            // The panel is padded 28dp from the screen edges and given a 20dp rounded shadow and a
            // translucent panel background. Its inner 18dp padding is applied last, so it sits
            // inside that background.
            Column(
                modifier = Modifier
                    .padding(horizontal = 28.dp)
                    .shadow(12.dp, RoundedCornerShape(20.dp))
                    .ultraThinPanel(RoundedCornerShape(20.dp), 0.26f)
                    .padding(horizontal = 18.dp, vertical = 18.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Header row: the title and subtitle take the remaining width through weight, and
                // the close button sits top-aligned at the end.
                Row(verticalAlignment = Alignment.Top) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            l10nFormat("level.title", level.displayNumber),
                            color = Color.White,
                            fontWeight = FontWeight.Black,
                            fontSize = 23.sp,
                            maxLines = 1,
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // Joins the localized mode title and the localized level name with a
                        // middle dot, on one line.
                        Text(
                            "${l10n(level.mode.titleKey)} · ${l10n(level.nameKey)}",
                            color = Color.White.copy(alpha = 0.68f),
                            fontWeight = FontWeight.Bold,
                            fontSize = 12.sp,
                            maxLines = 1,
                        )
                    }
                    Spacer(modifier = Modifier.size(12.dp))
                    Box(
                        modifier = Modifier
                            .size(30.dp)
                            .background(Color.White.copy(alpha = 0.16f), CircleShape)
                            .clickable(onClick = onCancel),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.Filled.Close,
                            contentDescription = l10n("a11y.cancel_challenge"),
                            tint = Color.White,
                            modifier = Modifier.size(14.dp),
                        )
                    }
                }
                // Bordered box listing the entry cost and the first-clear reward, both formatted
                // with the pigment unit string.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(8.dp))
                        .border(1.dp, Color.White.copy(alpha = 0.22f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 12.dp, vertical = 11.dp),
                    verticalArrangement = Arrangement.spacedBy(9.dp),
                ) {
                    CostRow(
                        title = l10n("challenge.entry_cost"),
                        value = l10nFormat("unit.pigment", cost),
                    )
                    CostRow(
                        title = l10n("challenge.first_clear_reward"),
                        value = l10nFormat("unit.pigment", level.firstClearReward),
                    )
                    // Shown only when the challenge is unaffordable. With an ad available, the
                    // message is a softer white variant with ad wording. Without one, it shows the
                    // current pigment in red.
                    if (!canPlay) {
                        Text(
                            if (canWatchAd) {
                                l10nFormat(
                                    "challenge.insufficient_with_ad",
                                    engine.pigment,
                                    GameEngine.REWARDED_AD_PIGMENT_AMOUNT,
                                )
                            } else {
                                l10nFormat("challenge.insufficient_no_ad", engine.pigment)
                            },
                            color = if (canWatchAd) Color.White.copy(alpha = 0.82f) else Color(0xFFE5484D).copy(alpha = 0.88f),
                            fontWeight = FontWeight.Bold,
                            fontSize = 12.sp,
                        )
                    }
                }
                // Cancel always appears. The second button is Start when affordable, otherwise
                // Watch Ad when an ad is ready, otherwise nothing. With no second button, Cancel's
                // weight lets it fill the whole row.
                Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
                    GameButton(
                        GameButtonRole.SECONDARY,
                        12.dp,
                        0.10f,
                        0.18f,
                        0.24f,
                        onClick = onCancel,
                        modifier = Modifier.weight(1f),
                        content = LevelSelectButtonContents.cancelLabel,
                    )
                    if (canPlay) {
                        GameButton(
                            GameButtonRole.PRIMARY,
                            12.dp,
                            0.90f,
                            0.74f,
                            0.36f,
                            onClick = onPlay,
                            modifier = Modifier.weight(1f),
                            content = LevelSelectButtonContents.startChallengeLabel,
                        )
                    } else if (canWatchAd) {
                        // Mirrors the daily-bar ad flow. It checks rewarded-ad eligibility again,
                        // logs the tap with this source and level, grants pigment through the
                        // engine on reward, and calls onRewardedPigmentGrant when the ad is
                        // dismissed.
                        GameButton(
                            GameButtonRole.PRIMARY,
                            12.dp,
                            0.90f,
                            0.74f,
                            0.36f,
                            onClick = {
                                if (engine.canGrantRewardedAdPigment) {
                                    engine.logRewardedAdButtonTap("challenge_confirmation", level)
                                    adCoordinator.pigmentAds.showAd(
                                        source = "challenge_confirmation",
                                        onReward = { engine.grantRewardedAdPigment() },
                                        onRewardDismissed = onRewardedPigmentGrant,
                                    )
                                }
                            },
                            modifier = Modifier.weight(1f),
                            content = LevelSelectButtonContents.watchAdRewardLabel,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Single line of the cost box: the label sits at the start and the value at the end. The weighted
 * spacer between them absorbs all leftover width.
 */
@Composable
private fun CostRow(title: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Text(title, color = Color.White.copy(alpha = 0.68f), fontWeight = FontWeight.Bold, fontSize = 15.sp)
        Spacer(modifier = Modifier.weight(1f))
        Text(value, color = Color.White, fontWeight = FontWeight.Black, fontSize = 15.sp)
    }
}
