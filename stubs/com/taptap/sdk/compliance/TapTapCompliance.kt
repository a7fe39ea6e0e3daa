// Stand-in for the TapTap SDK: a plain local replacement, not the real service, written from the
// app's calls (only the members the app uses).
package com.taptap.sdk.compliance

import android.app.Activity
import com.taptap.sdk.login.TapTapLogin

interface TapTapComplianceCallback {
    fun onComplianceResult(code: Int, extra: Map<String, Any?>?)
}

object TapTapCompliance {
    private var callback: TapTapComplianceCallback? = null

    /** The user identifier of the running compliance session; null when none is running. */
    var sessionUserIdentifier: String? = null
        private set

    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        this.callback = callback
    }

    /**
     * The signed-in account is allowed at once (code 500); any other identifier gets 1000, which
     * asks for a login again.
     */
    fun startup(activity: Activity, userIdentifier: String) {
        if (TapTapLogin.getCurrentTapAccount()?.openId == userIdentifier) {
            sessionUserIdentifier = userIdentifier
            callback?.onComplianceResult(500, null)
        } else {
            callback?.onComplianceResult(1000, null)
        }
    }

    fun exit() {
        sessionUserIdentifier = null
    }
}
