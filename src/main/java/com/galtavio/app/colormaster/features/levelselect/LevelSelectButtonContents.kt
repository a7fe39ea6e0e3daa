/*
 * Five fixed row contents for the level-select screen. Two are reward badges, each a 14dp icon, a
 * 5dp gap and a bold amount. Two are single-line localized button labels, and one is a black
 * ad-reward label. Held as vals in an object, each lambda is one shared instance that callers pass
 * as a row-scoped content slot.
 */
package com.galtavio.app.colormaster.features.levelselect

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Redeem
import androidx.compose.material.icons.filled.SmartDisplay
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtavio.app.colormaster.core.engine.GameEngine
import com.galtavio.app.colormaster.core.localization.l10n
import com.galtavio.app.colormaster.core.localization.l10nFormat

internal object LevelSelectButtonContents {
    /**
     * Redeem badge showing +10; a null contentDescription leaves only the text for accessibility
     * services to read.
     */
    internal val dailySupplyBadge: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.Redeem, contentDescription = null, modifier = Modifier.size(14.dp))
        Spacer(Modifier.size(5.dp))
        Text("+10", fontSize = 12.sp, fontWeight = FontWeight.Black)
    }
    /**
     * Same layout as the badge above, with the SmartDisplay icon and +30.
     */
    internal val adSupplyBadge: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.SmartDisplay, contentDescription = null, modifier = Modifier.size(14.dp))
        Spacer(Modifier.size(5.dp))
        Text("+30", fontSize = 12.sp, fontWeight = FontWeight.Black)
    }
    /**
     * Cancel label; maxLines = 1 stops it wrapping.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(l10n("action.cancel"), maxLines = 1)
    }
    /**
     * Start-challenge label, also limited to one line.
     */
    internal val startChallengeLabel: @Composable RowScope.() -> Unit = {
        Text(l10n("action.start_challenge"), maxLines = 1)
    }
    /**
     * No Spacer sits here, so the leading space in the text separates it from the 15dp icon. The
     * amount passed to l10nFormat matches the +30 badge above.
     */
    internal val watchAdRewardLabel: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.SmartDisplay, contentDescription = null, modifier = Modifier.size(15.dp), tint = Color.Black)
        Text(" " + l10nFormat("action.watch_ad_reward", GameEngine.REWARDED_AD_PIGMENT_AMOUNT), color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Black, maxLines = 1)
    }
}
