/*
 * Initializes logging and then game audio once per process, before any activity runs. Ad SDK setup
 * is left to the consent check.
 */
package com.galtavio.app.colormaster.App

import android.app.Application
import com.galtavio.app.colormaster.core.audio.GameAudio
import com.galtavio.app.colormaster.core.logging.AppLogger

class ColorMasterApp: Application() {
    override fun onCreate() {
        super.onCreate()
        AppLogger.init(this)
        GameAudio.init(this)
        // GDT initialization is consent-gated (PrivacyConsentStore)
    }
}
