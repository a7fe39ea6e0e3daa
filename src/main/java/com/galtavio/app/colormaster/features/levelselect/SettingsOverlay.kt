/*
 * Modal settings panel over the level-select screen: sound and personalized-ads switches, a link
 * to the privacy policy page, logout and an about note. Each switch change is stored through its
 * owner (GameAudio, GdtSdk) and reported to a DebugUnlockTracker; when the tracker reports the
 * hidden sequence complete, the engine from LocalGameEngine unlocks every level. The privacy page
 * replaces the settings panel until its back button returns to it.
 */
package com.galtavio.app.colormaster.features.levelselect

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtavio.app.colormaster.core.ads.GdtSdk
import com.galtavio.app.colormaster.core.audio.GameAudio
import com.galtavio.app.colormaster.core.debug.DebugUnlockTracker
import com.galtavio.app.colormaster.core.localization.l10n
import com.galtavio.app.colormaster.core.taptap.TapTapService
import com.galtavio.app.colormaster.designsystem.SecondaryPanelButton
import com.galtavio.app.colormaster.designsystem.ultraThinPanel
import com.galtavio.app.colormaster.features.content.LocalGameEngine

/**
 * Nothing here outlives the overlay: each opening re-reads the sound and ad settings from their
 * owners and builds a new tracker, so a half-entered toggle sequence is lost on close. onDismiss
 * is the only way out, reached from the scrim and from either close button.
 */
@Composable
fun SettingsOverlay(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Taken from the composition local, so the unlock reaches whichever engine the caller's tree
    // provides.
    val engine = LocalGameEngine.current
    // Remembered so the sequence survives recomposition while the overlay stays open.
    val tracker = remember { DebugUnlockTracker() }
    // Seeded once from GameAudio; a change made elsewhere while the overlay is open would not show
    // here, because the remember has no key.
    var soundEnabled by remember { mutableStateOf(GameAudio.isSoundEnabled) }
    // Seeded the same way from GdtSdk, which takes the context.
    var personalizedAds by remember { mutableStateOf(GdtSdk.isPersonalizedAdsEnabled(context)) }
    // Chooses between the policy text and the settings list inside the same panel.
    var showPrivacyPolicy by remember { mutableStateOf(false) }

    // The scrim takes taps outside the panel and closes the overlay, like the challenge card.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.44f))
            .clickable(onClick = onDismiss),
    ) {
        // This box takes no clicks, so a tap in its 24 dp vertical margin or beside the panel
        // falls through to the scrim and dismisses.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(vertical = 24.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The panel swallows its own taps so they do not reach the scrim.
            Column(
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .shadow(12.dp, RoundedCornerShape(20.dp))
                    .ultraThinPanel(RoundedCornerShape(20.dp), 0.26f)
                    .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 18.dp, vertical = 18.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                if (showPrivacyPolicy) {
                    // The close button here dismisses the whole overlay; only the button at the
                    // bottom returns to the settings list.
                    PanelHeader(
                        title = l10n("privacy.title"),
                        subtitle = l10n("privacy.updated"),
                        closeDescription = l10n("a11y.close_privacy_policy"),
                        onClose = onDismiss,
                    )
                    // Sections are looked up by number, so adding one means widening this range
                    // and adding both its title and text keys; a missing key shows as the raw key
                    // string.
                    for (section in 1..11) {
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(l10n("privacy.section.$section.title"), color = Color.White, fontWeight = FontWeight.Black, fontSize = 14.sp)
                            Text(l10n("privacy.section.$section.text"), color = Color.White.copy(alpha = 0.72f), fontSize = 12.sp, lineHeight = 18.sp)
                        }
                    }
                    // Flips back to the settings list without closing; both contents sit in the
                    // same scrolling column, so they share one scroll position.
                    SecondaryPanelButton(0.14f, 0.22f, onClick = { showPrivacyPolicy = false }, modifier = Modifier.fillMaxWidth()) {
                        Text(l10n("privacy.back_to_settings"), maxLines = 1)
                    }
                } else {
                    PanelHeader(
                        title = l10n("settings.title"),
                        subtitle = l10n("settings.subtitle"),
                        closeDescription = l10n("a11y.close_settings"),
                        onClose = onDismiss,
                    )
                    // Inside the handler the local flag is set first so the switch redraws, then
                    // the choice goes to GameAudio, then to the tracker. The ads row keeps the
                    // same order, and both rows report to the same tracker, each with its own
                    // Toggle tag and the new value.
                    ToggleRow(
                        title = l10n("settings.sound.title"),
                        subtitle = l10n("settings.sound.subtitle"),
                        checked = soundEnabled,
                        switchDescription = l10n("a11y.sound_toggle"),
                        onCheckedChange = { enabled ->
                            soundEnabled = enabled
                            GameAudio.setSoundEnabled(enabled)
                            if (tracker.onToggle(DebugUnlockTracker.Toggle.SOUND, enabled)) engine.enableDebugAllCleared(true)
                        },
                    )
                    // A null switchDescription leaves this row without a content description of
                    // its own, unlike the sound row.
                    ToggleRow(
                        title = l10n("settings.personalized_ads.title"),
                        subtitle = l10n("settings.personalized_ads.subtitle"),
                        checked = personalizedAds,
                        switchDescription = null,
                        onCheckedChange = { enabled ->
                            personalizedAds = enabled
                            GdtSdk.setPersonalizedAdsEnabled(context, enabled)
                            if (tracker.onToggle(DebugUnlockTracker.Toggle.PERSONALIZED_ADS, enabled)) engine.enableDebugAllCleared(true)
                        },
                    )
                    // A text-only section; the policy itself opens with the button below.
                    SettingsSection(l10n("settings.privacy.title"), l10n("settings.privacy.text"))
                    SecondaryPanelButton(0.14f, 0.22f, onClick = { showPrivacyPolicy = true }, modifier = Modifier.fillMaxWidth()) {
                        Text(l10n("settings.view_privacy_policy"), maxLines = 1)
                    }
                    // The explanation sits above the logout button rather than inside it, since
                    // the button holds a single line.
                    Text(l10n("settings.logout.subtitle"), color = Color.White.copy(alpha = 0.68f), fontSize = 12.sp)
                    // Logout is called at once with no confirmation step, and the overlay stays
                    // open afterwards.
                    SecondaryPanelButton(0.14f, 0.22f, onClick = { TapTapService.logout() }, modifier = Modifier.fillMaxWidth()) {
                        Text(l10n("settings.logout.title"), maxLines = 1)
                    }
                    // The about note closes the list and has no action.
                    SettingsSection(l10n("settings.about.title"), l10n("settings.about.text"))
                }
            }
        }
    }
}

/**
 * Both the settings and policy views open with this header; title and subtitle are held to one
 * line each, and the weighted column leaves the close button its full 30 dp.
 */
@Composable
private fun PanelHeader(title: String, subtitle: String, closeDescription: String, onClose: () -> Unit) {
    // Top alignment keeps the close button level with the title rather than centred on the two
    // text lines.
    Row(verticalAlignment = Alignment.Top) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = Color.White, fontWeight = FontWeight.Black, fontSize = 23.sp, maxLines = 1)
            Spacer(modifier = Modifier.height(4.dp))
            Text(subtitle, color = Color.White.copy(alpha = 0.68f), fontWeight = FontWeight.Bold, fontSize = 12.sp, maxLines = 1)
        }
        Spacer(modifier = Modifier.size(12.dp))
        Box(
            modifier = Modifier
                .size(30.dp)
                .background(Color.White.copy(alpha = 0.16f), CircleShape)
                .clickable(onClick = onClose),
            contentAlignment = Alignment.Center,
        ) {
            // The close description differs per view, so screen readers can tell closing settings
            // from closing the policy.
            Icon(Icons.Filled.Close, contentDescription = closeDescription, tint = Color.White, modifier = Modifier.size(14.dp))
        }
    }
}

/**
 * The row holds no state of its own: toggleable calls onCheckedChange with the opposite of
 * checked, and the switch only moves once the caller passes the new value back in. Every caller
 * here does that by writing its remembered flag first.
 */
@Composable
private fun ToggleRow(
    title: String,
    subtitle: String,
    checked: Boolean,
    switchDescription: String?,
    onCheckedChange: (Boolean) -> Unit,
) {
    // The whole row toggles, so a tap on its title works like a tap on the switch.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange)
            .semantics { if (switchDescription != null) contentDescription = switchDescription },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weighted so the switch keeps its natural size at the end and the texts take the rest.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = Color.White, fontWeight = FontWeight.Black, fontSize = 15.sp, maxLines = 1)
            Text(subtitle, color = Color.White.copy(alpha = 0.68f), fontWeight = FontWeight.Bold, fontSize = 12.sp, maxLines = 1)
        }
        // onCheckedChange = null makes the switch display-only, so the row's toggleable handles
        // every tap.
        Switch(
            checked = checked,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.Black,
                checkedTrackColor = Color.White.copy(alpha = 0.92f),
                uncheckedThumbColor = Color.White,
                uncheckedTrackColor = Color.White.copy(alpha = 0.14f),
            ),
        )
    }
}

/**
 * A title and free text with no action, used for the privacy note and the about note.
 */
@Composable
private fun SettingsSection(title: String, text: String) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, color = Color.White, fontWeight = FontWeight.Black, fontSize = 15.sp, maxLines = 1)
        Text(text, color = Color.White.copy(alpha = 0.68f), fontSize = 12.sp, lineHeight = 18.sp)
    }
}
