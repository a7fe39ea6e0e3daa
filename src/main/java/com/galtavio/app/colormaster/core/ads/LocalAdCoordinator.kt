/*
 * Composition local for the AdCoordinator. Reading it without a provider throws
 * IllegalStateException.
 */
package com.galtavio.app.colormaster.core.ads

import androidx.compose.runtime.compositionLocalOf

val LocalAdCoordinator = compositionLocalOf<AdCoordinator> {
    error("AdCoordinator not provided")
}
