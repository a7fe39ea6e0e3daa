/*
 * Full-screen privacy consent card drawn over everything until the user decides. Agree stores the
 * decision through PrivacyConsentStore before calling onAccept. Disagree first swaps the card for
 * a confirmation question: its exit button calls onDecline, and its cancel button returns to the
 * consent card. Nothing is stored on the decline path, so the dialog shows again next launch.
 */
package com.galtavio.app.colormaster.features.content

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.galtavio.app.colormaster.ui.theme.gameRootBackground

/**
 * The dialog never hides itself: it stays composed until the caller stops showing it, typically
 * from onAccept or onDecline. One remembered flag picks which content the shared card frame holds,
 * so both screens keep the same width limit, scrolling and backdrop.
 */
@Composable
fun PrivacyConsentDialog(
    onAccept: () -> Unit,
    onDecline: () -> Unit,
) {
    // Read here because LocalContext can only be read during composition, while the Agree handler
    // that needs it runs later, on click.
    val context = LocalContext.current
    // Held with remember, so the flag lasts only while the dialog stays in composition; a dialog
    // removed and shown again starts on the consent card.
    var confirmingDecline by remember { mutableStateOf(false) }

    // Same near-opaque backdrop as the compliance gate; the no-op click keeps taps from reaching
    // the screens underneath while the decision is pending.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(gameRootBackground.copy(alpha = 0.98f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {},
    ) {
        // The safe-drawing insets come off before the 24 dp margin, so the centred card keeps
        // clear of system bars and cutouts.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Order matters here: clip comes before background so the fill takes the rounded
            // shape, and verticalScroll comes before padding so the 18 dp inset scrolls with the
            // text. A long body then scrolls inside the card instead of pushing the buttons off
            // screen, and widthIn caps the card at 352 dp on wide screens.
            Column(
                modifier = Modifier
                    .widthIn(max = 352.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0xFF3A3363))
                    .border(1.dp, Color.White.copy(alpha = 0.26f), RoundedCornerShape(20.dp))
                    .verticalScroll(rememberScrollState())
                    .padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // True only after Disagree was tapped; every other path leaves the consent content
                // in place.
                if (confirmingDecline) {
                    ConsentText(
                        title = l10n("privacy_consent_disagree_confirm_title"),
                        body = l10n("privacy_consent_disagree_confirm_body"),
                    )
                    // On both screens the choice that keeps the user in the flow is the filled
                    // primary button: Agree on the consent card, cancel on the confirmation.
                    ConsentButton(l10n("privacy_consent_disagree_confirm_cancel"), primary = true) { confirmingDecline = false }
                    // onDecline is handed over unchanged, so the flag stays true and the
                    // confirmation remains on screen if the caller keeps the dialog.
                    ConsentButton(l10n("privacy_consent_disagree_confirm_exit"), primary = false, onClick = onDecline)
                } else {
                    ConsentText(
                        title = l10n("privacy_consent_title"),
                        body = l10n("privacy_consent_body"),
                    )
                    ConsentButton(l10n("privacy_consent_agree"), primary = true) {
                        // Stored before onAccept, so the next launch skips the dialog.
                        PrivacyConsentStore.setAgreed(context, true)
                        onAccept()
                    }
                    // Disagree fires no callback; it only swaps the card's content.
                    ConsentButton(l10n("privacy_consent_disagree"), primary = false) { confirmingDecline = true }
                }
            }
        }
    }
}

@Composable
private fun ConsentText(title: String, body: String) {
    // The title is centred while the body is start-aligned, which keeps long paragraphs readable.
    Text(
        text = title,
        color = Color.White,
        fontSize = 20.sp,
        fontWeight = FontWeight.Black,
        textAlign = TextAlign.Center,
    )
    Text(
        text = body,
        color = Color.White.copy(alpha = 0.82f),
        fontSize = 13.sp,
        textAlign = TextAlign.Start,
        lineHeight = 19.sp,
    )
}

/**
 * Both variants share the full card width, the 44 dp height and the 10 dp corners, so the buttons
 * stack into an even column; primary only changes the fill alpha (0.92 against 0.12) and the text
 * colour.
 */
@Composable
private fun ConsentButton(label: String, primary: Boolean, onClick: () -> Unit) {
    // The primary button matches the compliance gate's white button; the other is a faint outline.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp),
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.White.copy(alpha = if (primary) 0.92f else 0.12f),
            contentColor = if (primary) Color(0xFF221C46) else Color.White,
        ),
    ) {
        Text(label, fontWeight = FontWeight.Black)
    }
}
