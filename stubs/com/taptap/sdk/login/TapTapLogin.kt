// Stand-in for the TapTap SDK: a plain local replacement, not the real service, written from the
// app's calls (only the members the app uses).
package com.taptap.sdk.login

import android.app.Activity
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import java.util.UUID

class TapTapAccount(val openId: String)

object TapTapLogin {
    /** One local open id per process, so logging in again gives the same player. */
    private val localOpenId = "local-" + UUID.randomUUID().toString()
    private var account: TapTapAccount? = null

    /** Signs in the local account at once and reports it. */
    fun loginWithScopes(activity: Activity, scopes: Array<String>, callback: TapTapCallback<TapTapAccount>) {
        val signedIn = TapTapAccount(localOpenId)
        account = signedIn
        callback.onSuccess(signedIn)
    }

    fun getCurrentTapAccount(): TapTapAccount? = account

    fun logout() {
        account = null
    }
}
