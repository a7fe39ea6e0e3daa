/*
 * Starts the app's activity. It reads a UI-testing flag from the launch intent and starts the ad
 * SDK only when privacy consent is already stored. It then draws edge to edge with transparent
 * dark-style system bars and hosts the Compose UI inside the app theme.
 */
package com.galtavio.app.colormaster

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import com.galtavio.app.colormaster.core.ads.GdtSdk
import com.galtavio.app.colormaster.core.engine.UiTestingFlags
import com.galtavio.app.colormaster.designsystem.Haptics
import com.galtavio.app.colormaster.features.content.ContentView
import com.galtavio.app.colormaster.features.content.PrivacyConsentStore
import com.galtavio.app.colormaster.ui.theme.色彩大师Theme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is set before the consent check because ad initialization returns early while it is
        // true. It is false when the extra is absent.
        UiTestingFlags.enabled = intent.getBooleanExtra("ui-testing", false)
        // 合规：仅在用户已同意隐私政策后才初始化广点通。
        if (PrivacyConsentStore.isAgreed(this)) GdtSdk.initializeAfterConsent(this)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        setContent {
            色彩大师Theme {
                // Give the Haptics singleton the host view for non-composable callers.
                val view = LocalView.current
                // SideEffect reruns after every successful composition of this block, so Haptics
                // is handed the current host view each time.
                SideEffect { Haptics.attach(view) }
                ContentView()
            }
        }
    }
}
