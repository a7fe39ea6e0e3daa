/*
 * Builds the game engine, the review prompt manager and the ad coordinator once, publishes them
 * through composition locals, and crossfades between the splash, level select and game screens
 * according to a single route state. Child screens report results through callbacks that set one
 * shared toast state, and a keyed effect clears the toast later. Side effects run in
 * LaunchedEffects keyed on consent, the TapTap gate, the route and the ad SDK start flag, so each
 * one reruns when its keys change. Until privacy consent is given, the consent dialog sits over
 * everything and launch logging, TapTap and ad preloading are skipped.
 */
package com.galtavio.app.colormaster.features.content

import android.app.Activity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtavio.app.colormaster.BuildConfig
import com.galtavio.app.colormaster.core.ads.AdCoordinator
import com.galtavio.app.colormaster.core.ads.GdtSdk
import com.galtavio.app.colormaster.core.ads.LocalAdCoordinator
import com.galtavio.app.colormaster.core.engine.GameEngine
import com.galtavio.app.colormaster.core.engine.UiTestingFlags
import com.galtavio.app.colormaster.core.localization.l10n
import com.galtavio.app.colormaster.core.localization.l10nFormat
import com.galtavio.app.colormaster.core.review.ReviewPromptManager
import com.galtavio.app.colormaster.core.storage.SharedPreferencesStorage
import com.galtavio.app.colormaster.core.taptap.LeaderboardService
import com.galtavio.app.colormaster.core.taptap.TapTapService
import com.galtavio.app.colormaster.features.game.GameScreen
import com.galtavio.app.colormaster.features.levelselect.LevelSelectScreen
import com.galtavio.app.colormaster.ui.theme.gameRootBackground
import kotlinx.coroutines.delay

/**
 * The default lambda throws, so reading these locals outside ContentView's provider fails at once
 * instead of quietly creating a second engine or manager.
 */
val LocalGameEngine = compositionLocalOf<GameEngine> { error("GameEngine not provided") }
val LocalReviewPromptManager = compositionLocalOf<ReviewPromptManager> { error("ReviewPromptManager not provided") }

@Composable
fun ContentView() {
    val context = LocalContext.current
    // remember keeps one engine across recompositions. Without it, each recomposition would build
    // a fresh engine and lose its in-memory state.
    val engine = remember { GameEngine(SharedPreferencesStorage(context)) }
    // Uses its own storage instance, and the version provider returns the build's version name.
    val reviewPromptManager = remember {
        ReviewPromptManager(
            storage = SharedPreferencesStorage(context),
            versionProvider = { BuildConfig.VERSION_NAME },
        )
    }
    // The starting value is read once, at first composition. The testing flag forces it to true,
    // and otherwise only a persisted agreement counts; a stored refusal asks again. After that it
    // changes only through the dialog's onAccept.
    var privacyConsentAccepted by remember {
        mutableStateOf(
            if (UiTestingFlags.enabled) true else PrivacyConsentStore.isAgreed(context),
        )
    }

    // This is null when the context is not an Activity. TapTap startup is then skipped, and
    // declining consent cannot close the app.
    val activity = context as? Activity
    var route by remember { mutableStateOf(AppRoute.SPLASH) }
    var toast by remember { mutableStateOf<GameToast?>(null) }
    // Text is resolved during composition so the callbacks below capture ready strings. The
    // granted amounts are format arguments inserted into the messages.
    val rewardedPigmentToast = l10nFormat("toast.rewarded_pigment", GameEngine.REWARDED_AD_PIGMENT_AMOUNT)
    val dailyGiftClaimedToast = l10nFormat("toast.daily_supply_claimed", GameEngine.DAILY_SUPPLY_AMOUNT)
    val dailyGiftUnavailableToast = l10n("toast.daily_supply_already_claimed")
    val hintGrantedToast = l10n("toast.hint_granted")
    val adUnavailableToast = l10n("toast.ad_unavailable")
    // The lambda captures the activity value from first composition, because the coordinator is
    // remembered and never rebuilt.
    val adCoordinator = remember { AdCoordinator { activity } }
    CompositionLocalProvider(
        LocalGameEngine provides engine,
        LocalReviewPromptManager provides reviewPromptManager,
        LocalAdCoordinator provides adCoordinator,
    ) {

    // 用户同意隐私政策后记录启动并接入 TapTap。
    LaunchedEffect(privacyConsentAccepted) {
        // The effect runs at first composition and again whenever consent flips, but it does work
        // only when consent is true and testing is off.
        if (privacyConsentAccepted && !UiTestingFlags.enabled) {
            logAppLaunchIfConsented(context)
            if (activity != null) {
                TapTapService.begin(activity)
            }
        }
    }

    // TapTap 排行榜门放行后，回填各关历史最优步数。
    val tapGate = TapTapService.gate
    // The key is the gate value read at composition, so the effect restarts when that value
    // differs in a later composition. Inside, the live gate is read again before the backfill.
    LaunchedEffect(tapGate) {
        if (TapTapService.gate == TapTapService.Gate.ALLOWED) {
            // Turns per-level stats into best-move counts. For example, a level whose stats hold
            // bestMoves 12 maps to 12 under the same key.
            LeaderboardService.backfillIfNeeded(engine.stats.mapValues { it.value.bestMoves })
        }
    }

    // 按当前页面预加载对应的激励广告。
    LaunchedEffect(route, privacyConsentAccepted, GdtSdk.started) {
        // Any missing condition skips preloading. Otherwise the levels route preloads pigment ads,
        // the game route preloads hint ads, and the splash route preloads nothing.
        if (!privacyConsentAccepted || UiTestingFlags.enabled || !GdtSdk.started) return@LaunchedEffect
        if (route == AppRoute.LEVELS) {
            adCoordinator.pigmentAds.loadAdIfNeededAfterCooldown()
        } else if (route == AppRoute.GAME) {
            adCoordinator.hintAds.loadAdIfNeededAfterCooldown()
        }
    }

    val promptTick = reviewPromptManager.promptTick
    LaunchedEffect(promptTick) {
        if (promptTick > 0 && route == AppRoute.LEVELS) {
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(gameRootBackground),
    ) {
        // During the 320 ms fade, the outgoing screen stays composed next to the incoming one.
        Crossfade(
            targetState = route,
            animationSpec = tween(320, easing = EaseOut),
            label = "route",
        ) { currentRoute ->
            when (currentRoute) {
                AppRoute.SPLASH -> SplashScreen(
                    engine = engine,
                    onComplete = { route = AppRoute.LEVELS },
                )

                AppRoute.LEVELS -> LevelSelectScreen(
                    engine = engine,
                    onPlay = { route = AppRoute.GAME },
                    onRewardedPigmentGrant = {
                        toast = GameToast(message = rewardedPigmentToast)
                    },
                    onDailySupplyFeedback = { granted ->
                        toast = GameToast(
                            message = if (granted) dailyGiftClaimedToast else dailyGiftUnavailableToast,
                        )
                    },
                )

                AppRoute.GAME -> GameScreen(
                    engine = engine,
                    reviewManager = reviewPromptManager,
                    onExit = { route = AppRoute.LEVELS },
                    onHintGranted = {
                        toast = GameToast(message = hintGrantedToast)
                    },
                    onRewardedPigmentGrant = {
                        toast = GameToast(message = rewardedPigmentToast)
                    },
                    onAdUnavailable = {
                        toast = GameToast(
                            message = adUnavailableToast,
                        )
                    },
                )
            }
        }

        // Declared after the Crossfade in the same Box, so the toast draws above every screen.
        // Safe-drawing insets keep it clear of the system bars before the extra 54 dp top padding.
        Box(
            Modifier
                .align(Alignment.TopCenter)
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(start = 18.dp, top = 54.dp, end = 18.dp),
        ) {
            AnimatedVisibility(
                visible = toast != null,
                enter = slideInVertically(spring(dampingRatio = 0.86f, stiffness = 341f)) { -it } + fadeIn(),
                exit = slideOutVertically(tween(200, easing = EaseOut)) { -it } + fadeOut(tween(200, easing = EaseOut)),
            ) {
                // Copying the delegated var into a local lets the null check smart-cast.
                val shown = toast
                if (shown != null) ToastCapsule(message = shown.message)
            }
        }

        // 轻提示显示 1.9 秒后自动清除。
        LaunchedEffect(toast?.id) {
            if (toast != null) {
                delay(1_900)
                toast = null
            }
        }

        // Drawn last, so it covers the screens and the toast. Accept starts the ad SDK before
        // flipping consent, and that flip triggers the consent effect above. Decline finishes
        // every activity in the task.
        if (!privacyConsentAccepted) {
            PrivacyConsentDialog(
                onAccept = {
                    GdtSdk.initializeAfterConsent(context)
                    privacyConsentAccepted = true
                },
                onDecline = {
                    activity?.finishAffinity()
                },
            )
        } else if (!UiTestingFlags.enabled) {
            // After consent, the compliance gate is shown unless testing is on.
            ComplianceGateView()
        }
    }

    } // CompositionLocalProvider
}

@Composable
private fun ToastCapsule(message: String) {
    // A 50 percent corner radius makes a pill whatever the text length, with a translucent white
    // fill and a fainter outline.
    Row(
        modifier = Modifier
            .background(Color.White.copy(alpha = 0.94f), RoundedCornerShape(percent = 50))
            .border(1.dp, Color.White.copy(alpha = 0.42f), RoundedCornerShape(percent = 50))
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(
            imageVector = Icons.Filled.CheckCircle,
            contentDescription = null,
            tint = Color.Black,
        )
        // The leading space separates the text from the icon, and maxLines keeps long messages on
        // one line.
        Text(
            text = " $message",
            color = Color.Black,
            fontSize = 15.sp,
            fontWeight = FontWeight.Black,
            maxLines = 1,
        )
    }
}
