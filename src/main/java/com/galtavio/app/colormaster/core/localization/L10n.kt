/*
 * Composable text lookup: a StringsMap key to its string resource, formatted with the given
 * arguments. A key with no resource shows the key itself.
 */
package com.galtavio.app.colormaster.core.localization

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

@Composable
fun l10n(key: String): String = StringsMap.resId(key)?.let { stringResource(it) } ?: key

@Composable
fun l10nFormat(key: String, vararg args: Any): String =
    StringsMap.resId(key)?.let { stringResource(it, *args) } ?: key
