/*
 * Two fixed row contents, each a single-line label looked up by localization key, for the stay and
 * leave choices. Being object vals, each lambda is one shared instance.
 */
package com.galtavio.app.colormaster.features.game

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.galtavio.app.colormaster.core.localization.l10n

internal object GameScreenButtonContents {
    /**
     * maxLines = 1 keeps the label from wrapping inside the row.
     */
    internal val stayLabel: @Composable RowScope.() -> Unit = {
        Text(l10n("exit.stay"), maxLines = 1)
    }
    internal val leaveLabel: @Composable RowScope.() -> Unit = {
        Text(l10n("exit.leave"), maxLines = 1)
    }
}
