/*
 * Holds two rewarded-ad controllers, each bound to its own GdtSdk placement ID and sharing one
 * activity provider.
 */
package com.galtavio.app.colormaster.core.ads

import android.app.Activity

/** App-scoped rewarded ads: one controller for pigments, one for hints. */
class AdCoordinator(activityProvider: () -> Activity?) {
    val pigmentAds = RewardedAdController(GdtSdk.pigmentPosId, activityProvider)
    val hintAds = RewardedAdController(GdtSdk.hintPosId, activityProvider)
}
