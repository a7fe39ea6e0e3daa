/*
 * The game screen's header: back, the level header with its mode badge and rule-guide button, the
 * hint button with the hints left, the pigment badge, and a row of stats read from the engine. The
 * pigment badge is also shown on level select, and the RGB channel switcher sits under the board
 * in RGB_LAB.
 */
package com.galtavio.app.colormaster.features.game

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtavio.app.colormaster.core.engine.GameEngine
import com.galtavio.app.colormaster.core.localization.l10n
import com.galtavio.app.colormaster.core.localization.l10nFormat
import com.galtavio.app.colormaster.core.models.ColorChannel
import com.galtavio.app.colormaster.core.models.GameColor
import com.galtavio.app.colormaster.core.models.GameMode
import com.galtavio.app.colormaster.designsystem.icon

/**
 * Every value is read straight from engine during composition, with nothing cached here, and the
 * view never changes the engine itself: back, the guide and hints go out only through the three
 * callbacks.
 */
@Composable
fun GameHeaderView(
    engine: GameEngine,
    onBack: () -> Unit,
    onShowGuide: () -> Unit,
    onHint: () -> Unit,
) {
    // Read once so the title, mode badge and stat checks below all use the same level.
    val level = engine.level
    Column(
        modifier = Modifier.padding(horizontal = 18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The title column is the only weighted child, so the back button, hint button and pigment
        // badge are measured at their own sizes first and the title gets whatever width is left.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .background(Color.White.copy(alpha = 0.14f), CircleShape)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                // The arrow carries the back button's description; the circle itself is a plain
                // clickable box.
                Icon(Icons.Filled.ArrowBack, l10n("a11y.return_to_levels"), tint = Color.White, modifier = Modifier.size(18.dp))
            }
            Spacer(Modifier.size(10.dp))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Shrinks from 20 sp until the whole title fits its one line beside the badges.
                BasicText(
                    l10nFormat("game.level_header", level.displayNumber, l10n(level.nameKey)),
                    style = LocalTextStyle.current.merge(color = Color.White, fontWeight = FontWeight.Black),
                    maxLines = 1,
                    autoSize = TextAutoSize.StepBased(minFontSize = 10.sp, maxFontSize = 20.sp),
                )
                // The mode badge doubles as the rule-guide button.
                Row(
                    modifier = Modifier
                        .background(Color.White.copy(alpha = 0.14f), RoundedCornerShape(8.dp))
                        .clickable(onClick = onShowGuide)
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // No description, since the badge text beside it already names the mode.
                    Icon(level.mode.icon(), null, tint = Color.White, modifier = Modifier.size(13.dp))
                    Spacer(Modifier.size(5.dp))
                    Text(level.mode.badge, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Black)
                    Spacer(Modifier.size(5.dp))
                    // The info icon carries the description for the guide action, because the
                    // whole badge is the click target.
                    Icon(Icons.Filled.Info, l10n("a11y.rule_guide"), tint = Color.White.copy(alpha = 0.8f), modifier = Modifier.size(13.dp))
                }
            }
            Spacer(Modifier.size(10.dp))
            // The hint button dims once no hint can be requested; onHint itself checks again.
            Row(
                modifier = Modifier
                    .height(38.dp)
                    .background(Color.White.copy(alpha = if (engine.canRequestHint) 0.18f else 0.07f), RoundedCornerShape(8.dp))
                    .border(1.dp, Color.White.copy(alpha = 0.22f), RoundedCornerShape(8.dp))
                    .clickable(onClick = onHint)
                    .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only the bulb is described; the count beside it is read as a plain number.
                Icon(Icons.Filled.Lightbulb, l10n("a11y.hint_button"), tint = Color.White, modifier = Modifier.size(16.dp))
                Spacer(Modifier.size(4.dp))
                // The count and the dimming come from two separate engine properties,
                // hintsRemaining and canRequestHint.
                Text("${engine.hintsRemaining}", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Black)
            }
            Spacer(Modifier.size(8.dp))
            GameHUDPigmentBadge(engine)
        }
        // Moves and Best are always present; Remaining appears only when engine.remainingMoves is
        // non-null, Fade only in FADING with a non-null percentage, and Channel only in RGB_LAB.
        // Fade and Channel never appear together, so the row holds at most four chips, and it does
        // not scroll.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StatChip(l10n("stat.moves"), "${engine.moves}")
            // A null best shows as a dash.
            StatChip(l10n("stat.best"), engine.bestMovesForCurrentLevel?.toString() ?: "-")
            engine.remainingMoves?.let { StatChip(l10n("stat.remaining"), "$it") }
            if (level.mode == GameMode.FADING) {
                // fadingPercent is printed with a percent sign, so a value of 40 reads 40%.
                engine.fadingPercent?.let { StatChip(l10n("stat.fade"), "$it%") }
            }
            if (level.mode == GameMode.RGB_LAB) {
                // Mirrors the switcher under the board by showing the selected channel's raw
                // value.
                StatChip(l10n("stat.channel"), engine.channel.rawValue)
            }
        }
    }
}

/**
 * Same 38 dp height, 8 dp rounded fill and thin border as the hint button, so the two sit level at
 * the end of the header row. The palette icon is undescribed, leaving the number as the badge's
 * only spoken content.
 */
@Composable
fun GameHUDPigmentBadge(engine: GameEngine) {
    Row(
        modifier = Modifier
            .height(38.dp)
            .background(Color.White.copy(alpha = 0.14f), RoundedCornerShape(8.dp))
            .border(1.dp, Color.White.copy(alpha = 0.22f), RoundedCornerShape(8.dp))
            .padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Palette, null, tint = Color.White, modifier = Modifier.size(16.dp))
        Spacer(Modifier.size(5.dp))
        // maxLines = 1 keeps a large pigment count on one line, so the badge grows wider instead
        // of taller.
        Text("${engine.pigment}", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Black, maxLines = 1)
    }
}

/**
 * One button a channel; the selected channel is drawn in its own tint.
 */
@Composable
fun RGBChannelSwitcher(engine: GameEngine) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Buttons follow the enum's declaration order.
        ColorChannel.entries.forEach { channel ->
            val selected = engine.channel == channel
            // Built outside the semantics block because l10nFormat is composable and the semantics
            // lambda is not.
            val description = l10nFormat("a11y.rgb_channel", channel.rawValue)
            // Selection is never stored here: a tap calls engine.selectChannel and the highlight
            // follows engine.channel on the next composition. The selected fill is a white
            // GameColor passed through channel(channel); unselected buttons share one faint white.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .background(
                        if (selected) GameColor(1.0, 1.0, 1.0).channel(channel).composeColor() else Color.White.copy(alpha = 0.14f),
                        CircleShape,
                    )
                    .border(1.dp, Color.White.copy(alpha = if (selected) 0.9f else 0.22f), CircleShape)
                    .clickable { engine.selectChannel(channel) }
                    .semantics { contentDescription = description },
                contentAlignment = Alignment.Center,
            ) {
                // The letter label stays white in both states; only the fill and border alpha
                // change.
                Text(channel.rawValue, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Black)
            }
        }
    }
}

/**
 * Each chip wraps its content, so chips differ in width; both texts are held to one line.
 */
@Composable
private fun StatChip(title: String, value: String) {
    Column(
        modifier = Modifier
            .background(Color.White.copy(alpha = 0.10f), RoundedCornerShape(8.dp))
            .padding(horizontal = 10.dp, vertical = 5.dp),
    ) {
        Text(title, color = Color.White.copy(alpha = 0.6f), fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        Text(value, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Black, maxLines = 1)
    }
}
