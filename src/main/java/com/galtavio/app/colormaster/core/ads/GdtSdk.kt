/*
 * Sets up the GDT ad SDK once per process. initializeAfterConsent applies the stored
 * personalized-ads choice, initializes without starting, passes identifier settings, then starts
 * the SDK and sets the observable started flag on success. The personalized choice lives in shared
 * preferences and is pushed to GlobalSetting both at init and on every toggle. No consent check
 * happens here, so callers must invoke initialization only after agreement.
 */
package com.galtavio.app.colormaster.core.ads

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.managers.setting.GlobalSetting
import com.galtavio.app.colormaster.core.engine.UiTestingFlags
import com.galtavio.app.colormaster.core.storage.SharedPreferencesStorage

/**
 * Tencent GDT (广点通) ad SDK wiring.
 *
 * initWithoutStart then start. Must run AFTER the user agrees to the privacy policy.
 */
object GdtSdk {
    const val APP_ID = "YOUR_GDT_APP_ID"
    const val PIGMENT_POS_ID = "YOUR_PIGMENT_POS_ID"  // 颜料 激励视频
    const val HINT_POS_ID = "YOUR_HINT_POS_ID"        // 提示 激励视频
    /**
     * Set on the first real call, before start completes, so later calls in this process skip
     * initialization.
     */
    private var initialized = false

    val appId: String = APP_ID
    val pigmentPosId: String = PIGMENT_POS_ID
    val hintPosId: String = HINT_POS_ID

    /**
     * Compose state, so readers recompose when the start callback sets it. It stays false if start
     * fails.
     */
    var started by mutableStateOf(false)
        private set

    private const val PERSONALIZED_ADS_KEY = "cm.personalizedAds"

    /** Whether the user allows personalized ads; defaults true. */
    fun isPersonalizedAdsEnabled(context: Context): Boolean =
        SharedPreferencesStorage(context).getBoolean(PERSONALIZED_ADS_KEY, defaultValue = true)

    /**
     * Toggle personalized (targeted) ads.
     * Persists the choice and applies it to the GDT SDK (GlobalSetting.setPersonalizedState).
     */
    fun setPersonalizedAdsEnabled(context: Context, enabled: Boolean) {
        SharedPreferencesStorage(context).putBoolean(PERSONALIZED_ADS_KEY, enabled)
        // Applied immediately so the change needs no re-initialization.
        applyPersonalizedState(enabled)
    }

    private fun applyPersonalizedState(enabled: Boolean) {
        try {
            // 0 = normal (personalized); 1 = non-personalized.
            GlobalSetting.setPersonalizedState(if (enabled) 0 else 1)
        } catch (e: Exception) {
            Log.w("GdtSdk", "setPersonalizedState failed: ${e.message}")
        }
    }

    /** Call only after the user has agreed to the privacy policy. Safe to call repeatedly. */
    fun initializeAfterConsent(context: Context) {
        // The UI-testing return leaves initialized false, so a later call with the flag off still
        // runs.
        if (initialized || UiTestingFlags.enabled) return
        initialized = true
        val app = context.applicationContext
        applyPersonalizedState(isPersonalizedAdsEnabled(app))
        GDTAdSdk.initWithoutStart(app, appId)
        GlobalSetting.setAgreeReadPrivacyInfo(
            hashMapOf(
                "cell_id" to false,
                "android_id" to false,
                "mipaddr" to false,
                "wipaddr" to false,
            )
        )
        GDTAdSdk.start(object : GDTAdSdk.OnStartListener {
            override fun onStartSuccess() {
                started = true
                Log.i("GdtSdk", "GDT SDK started (appId=$appId)")
            }

            override fun onStartFailed(e: Exception?) {
                Log.e("GdtSdk", "GDT SDK start failed: ${e?.message}")
            }
        })
    }
}
