/*
 * The launch event, logged once the user has agreed to the privacy policy.
 */
package com.galtavio.app.colormaster.features.content

import android.content.Context
import com.galtavio.app.colormaster.BuildConfig
import com.galtavio.app.colormaster.core.logging.AppLogger

fun logAppLaunchIfConsented(context: Context) {
    if (!PrivacyConsentStore.isAgreed(context)) return
    AppLogger.log("app_launch", AppLogger.content("version" to BuildConfig.VERSION_NAME))
}
