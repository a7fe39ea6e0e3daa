/*
 * Draws a blocking compliance screen from the current value of TapTapService.gate. When the gate
 * is ALLOWED it returns before emitting any UI; for every other value, one branch of a `when`
 * picks the title and body localization keys, the button label, whether to show a spinner and the
 * click handler. Retry-style handlers pass the hosting Activity to TapTapService.retry, and
 * exit-style handlers call finishAffinity on it. Both handlers need the composition's context to
 * be an Activity and do nothing when it is not.
 */
package com.galtavio.app.colormaster.features.content

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtavio.app.colormaster.core.localization.l10n
import com.galtavio.app.colormaster.core.taptap.TapTapService
import com.galtavio.app.colormaster.ui.theme.gameRootBackground

/**
 * Full-screen blocking overlay shown while the TapTap compliance gate
 * is not [TapTapService.Gate.ALLOWED]. Shows a spinner while checking,
 * otherwise a card with a title, body text and an optional action
 * button (retry or exit, depending on the gate state).
 */
@Composable
fun ComplianceGateView() {
    val gate = TapTapService.gate
    // Returning here emits nothing, so no overlay covers or intercepts input while the gate is
    // open.
    if (gate == TapTapService.Gate.ALLOWED) return

    // Captured once so the click lambdas below can cast it to Activity when tapped; a non-Activity
    // context turns every action into a no-op.
    val context = LocalContext.current

    // These five vals have no initializers, so each `when` branch must assign all of them exactly
    // once; a branch that missed one would fail definite-assignment checking at compile time.
    val title: String
    val body: String
    val primaryAction: String?
    val showSpinner: Boolean
    val onPrimary: (() -> Unit)?
    when (gate) {
        // The three states before any result share one "checking" text, show the spinner and offer
        // no button.
        TapTapService.Gate.NOT_READY,
        TapTapService.Gate.PREPARING,
        TapTapService.Gate.CHECKING -> {
            title = l10n("taptap.gate.checking.title")
            body = l10n("taptap.gate.checking.body")
            primaryAction = null
            showSpinner = true
            onPrimary = null
        }
        // This branch and NETWORK_ERROR behave the same: both re-run the check through
        // TapTapService.retry with the Activity and differ only in their text keys.
        TapTapService.Gate.NEEDS_LOGIN -> {
            title = l10n("taptap.gate.login.title")
            body = l10n("taptap.gate.login.body")
            primaryAction = l10n("taptap.gate.login.action")
            showSpinner = false
            onPrimary = {
                (context as? Activity)?.let { TapTapService.retry(it) }
            }
        }
        // This branch and AGE_RESTRICTED both use the shared exit label and close the app through
        // finishAffinity rather than offering a retry.
        TapTapService.Gate.RESTRICTED -> {
            title = l10n("taptap.gate.restricted.title")
            body = l10n("taptap.gate.restricted.body")
            primaryAction = l10n("taptap.gate.exit.action")
            showSpinner = false
            onPrimary = { (context as? Activity)?.finishAffinity() }
        }
        TapTapService.Gate.NETWORK_ERROR -> {
            title = l10n("taptap.gate.network.title")
            body = l10n("taptap.gate.network.body")
            primaryAction = l10n("taptap.gate.network.action")
            showSpinner = false
            onPrimary = {
                (context as? Activity)?.let { TapTapService.retry(it) }
            }
        }
        TapTapService.Gate.AGE_RESTRICTED -> {
            title = l10n("taptap.gate.age.title")
            body = l10n("taptap.gate.age.body")
            primaryAction = l10n("taptap.gate.exit.action")
            showSpinner = false
            onPrimary = { (context as? Activity)?.finishAffinity() }
        }
        // Unreachable because of the early return, but it makes the `when` cover every Gate value,
        // so all five vals are definitely assigned.
        TapTapService.Gate.ALLOWED -> return
    }

    // At 0.98 alpha the backdrop is almost opaque, hiding whatever is drawn beneath the overlay;
    // its no-op click takes every tap that the button does not, so none reaches the screen beneath.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(gameRootBackground.copy(alpha = 0.98f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {},
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                modifier = Modifier
                    .widthIn(max = 352.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0xFF3A3363))
                    .border(1.dp, Color.White.copy(alpha = 0.26f), RoundedCornerShape(20.dp))
                    .padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                if (showSpinner) {
                    CircularProgressIndicator(
                        modifier = Modifier.height(28.dp),
                        color = Color.White,
                        strokeWidth = 3.dp,
                    )
                }
                Text(
                    text = title,
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                )
                // The body is start-aligned while the title is centred, which keeps multi-line
                // body text readable.
                Text(
                    text = body,
                    color = Color.White.copy(alpha = 0.82f),
                    fontSize = 13.sp,
                    textAlign = TextAlign.Start,
                    lineHeight = 19.sp,
                )
                if (primaryAction != null) {
                    Button(
                        onClick = onPrimary ?: {},
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(44.dp),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.White.copy(alpha = 0.92f),
                            contentColor = Color(0xFF221C46),
                        ),
                    ) {
                        Text(primaryAction, fontWeight = FontWeight.Black)
                    }
                }
            }
        }
    }
}
