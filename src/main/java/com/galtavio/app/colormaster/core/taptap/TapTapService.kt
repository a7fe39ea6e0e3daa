/*
 * Drives the app's TapTap gate: one Compose-observable Gate value moves from NOT_READY through
 * PREPARING and CHECKING to an allowed, login-needed or restricted outcome. initializeAfterConsent
 * starts SDK init, and initCallback then polls until the initializer reports Success before it
 * registers the compliance callback. begin and retry go through continueAfterInitCompleted and
 * continueWith, which either log in or go straight to startup. startup hands the open id to the
 * compliance check, and the result code it reports sets the final gate. The flags initialized,
 * initSucceeded, complianceRegistered and pendingBegin are shared by these paths; pendingBegin
 * lets a begin that arrives before registration resume once registration happens.
 */
package com.galtavio.app.colormaster.core.taptap

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import com.taptap.sdk.compliance.TapTapCompliance
import com.taptap.sdk.compliance.TapTapComplianceCallback
import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.initializer.TapTapSdkInitializer
import com.taptap.sdk.initializer.api.TapInitCallback
import com.taptap.sdk.initializer.api.TapInitState
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import com.galtavio.app.colormaster.core.engine.UiTestingFlags
import java.lang.ref.WeakReference

object TapTapService {

    private const val TAG = "TapTapService"

    private const val CLIENT_ID = "YOUR_TAPTAP_CLIENT_ID"
    private const val CLIENT_TOKEN = "YOUR_TAPTAP_CLIENT_TOKEN"

    /**
     * States shown to the UI; ALLOWED is reached only from compliance code 500, and begin ignores
     * calls while the gate is ALLOWED or CHECKING, or PREPARING before registration.
     */
    enum class Gate {
        NOT_READY,
        PREPARING,
        CHECKING,
        ALLOWED,
        NEEDS_LOGIN,
        NETWORK_ERROR,
        RESTRICTED,
        AGE_RESTRICTED,
    }

    /**
     * Backed by Compose state, so composables that read gate recompose whenever setGate changes
     * it.
     */
    private val gateState = mutableStateOf(Gate.NOT_READY)
    val gate: Gate get() = gateState.value

    private var appContext: Context? = null
    private var activityRef: WeakReference<Activity>? = null
    private var initialized = false
    private var initSucceeded = false
    private var complianceRegistered = false
    /**
     * Set when begin or retry arrives before the compliance callback is registered;
     * awaitInitCompletedThenRegister clears it and resumes with the stored activity.
     */
    private var pendingBegin = false

    private fun setGate(gate: Gate) {
        gateState.value = gate
    }

    /** 合规回调在 TapSDK 初始化成功后再注册；未成功时每 200ms 轮询一次，最多 75 次 */
    private fun awaitInitCompletedThenRegister(attempt: Int = 0) {
        // Polls up to 75 more times at 200 ms, about 15 seconds, before falling to NETWORK_ERROR;
        // this check means that repeated calls from onInitSuccess, begin and retry register only
        // once.
        if (complianceRegistered) return
        if (TapTapSdkInitializer.getInitState() !is TapInitState.Success) {
            if (attempt >= 75) {
                Log.w(TAG, "init state never reached Success; giving up registration")
                setGate(Gate.NETWORK_ERROR)
                return
            }
            mainHandler.postDelayed({ awaitInitCompletedThenRegister(attempt + 1) }, 200L)
            return
        }

        // The flag is set before registering, so any poll already scheduled returns at its first
        // check.
        complianceRegistered = true
        TapTapCompliance.registerComplianceCallback(complianceCallback)
        LeaderboardService.onTapInitCompleted()
        Log.i(TAG, "compliance callback registered after init completed")

        if (pendingBegin) {
            pendingBegin = false
            // If the activity has been collected, the pending flow is dropped and the gate keeps
            // its current value.
            val activity = activityRef?.get() ?: return
            continueWith(activity)
        }
    }

    /**
     * Used by onMain and by the polling delay, so callback work and each poll run on the main
     * looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private inline fun onMain(crossinline action: () -> Unit) {
        // Runs inline when already on the main thread, which keeps ordering with the caller;
        // otherwise the action is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            mainHandler.post { action() }
        }
    }

    private val initCallback = object : TapInitCallback {
        override fun onInitSuccess() {
            onMain {
                // initSucceeded lets retry tell a failed init, which needs doInit again, from one
                // that is only waiting for registration.
                initSucceeded = true
                awaitInitCompletedThenRegister()
            }
        }

        override fun onInitFail(errorCode: Int, errorMsg: String) {
            onMain {
                Log.w(TAG, "TapSDK init failed: $errorCode $errorMsg")
                setGate(Gate.NETWORK_ERROR)
            }
        }
    }

    private val complianceCallback = object : TapTapComplianceCallback {
        override fun onComplianceResult(code: Int, extra: Map<String, Any?>?) {
            onMain {
                Log.i(TAG, "compliance result: code=$code extra=$extra")
                when (code) {
                    // 500 opens the gate and lets LeaderboardService send what it queued; 1000,
                    // 1001 and 9002 drop the account so the next begin logs in again; 1200 maps to
                    // NETWORK_ERROR, 1030 and 1050 to RESTRICTED, and 1100 to AGE_RESTRICTED. Any
                    // other code leaves the gate unchanged.
                    500 -> {
                        setGate(Gate.ALLOWED)
                        LeaderboardService.flushPending()
                    }
                    1000,
                    1001,
                    9002,
                    -> {
                        TapTapLogin.logout()
                        setGate(Gate.NEEDS_LOGIN)
                    }
                    1200 -> setGate(Gate.NETWORK_ERROR)
                    1030, 1050 -> setGate(Gate.RESTRICTED)
                    1100 -> setGate(Gate.AGE_RESTRICTED)
                }
            }
        }
    }

    /**
     * 用户已同意隐私政策后调用：延迟初始化 TapSDK。
     */
    fun initializeAfterConsent(context: Context) {
        // Runs once per process; initialized stays true even if init later fails, so retry calls
        // doInit directly instead of coming back here.
        if (initialized || UiTestingFlags.enabled) return
        initialized = true
        appContext = context.applicationContext
        LeaderboardService.init(context)
        setGate(Gate.PREPARING)
        // 合规回调在 init 完成后由 initCallback 注册
        TapTapSdk.addInitCallback(initCallback)
        doInit()
    }

    private fun doInit() {
        // Does nothing until initializeAfterConsent has stored the application context.
        val ctx = appContext ?: return
        TapTapSdk.init(
            ctx,
            TapTapSdkOptions(CLIENT_ID, CLIENT_TOKEN, 0, null, false, null, 0),
            TapTapComplianceOptions(true, false),
        )
    }

    /** Starts initialization, login and the compliance check unless one is already running or passed. */
    fun begin(activity: Activity) {
        if (UiTestingFlags.enabled) return
        // Skips restarting a flow that is running or done; from NOT_READY, NEEDS_LOGIN, any error
        // gate, or PREPARING left by an init that registered with no begin pending, it goes on.
        if (gate == Gate.ALLOWED || (gate == Gate.PREPARING && !complianceRegistered) || gate == Gate.CHECKING) return
        activityRef = WeakReference(activity)
        if (!initialized) {
            // Before the first init the flow waits: registration after init success resumes it
            // through pendingBegin.
            pendingBegin = true
            initializeAfterConsent(activity)
            return
        }
        continueAfterInitCompleted(activity)
    }

    /** Retries initialization or login regardless of the current gate. */
    fun retry(activity: Activity) {
        if (UiTestingFlags.enabled) return
        if (!initialized) {
            begin(activity)
            return
        }
        activityRef = WeakReference(activity)
        // PREPARING is set first, so begin calls made while this retry runs are ignored.
        setGate(Gate.PREPARING)
        if (!initSucceeded) {
            pendingBegin = true
            doInit()
            return
        }
        continueAfterInitCompleted(activity)
    }

    private fun continueAfterInitCompleted(activity: Activity) {
        // Once the callback is registered, login or startup can go ahead at once; otherwise the
        // flow is parked in pendingBegin and resumed by the polling.
        if (complianceRegistered) {
            continueWith(activity)
            return
        }
        pendingBegin = true
        awaitInitCompletedThenRegister()
    }

    private fun continueWith(activity: Activity) {
        // An account that already exists skips the login screen.
        val account = TapTapLogin.getCurrentTapAccount()
        if (account != null) {
            startup()
        } else {
            login(activity)
        }
    }

    private fun login(activity: Activity) {
        setGate(Gate.CHECKING)
        TapTapLogin.loginWithScopes(
            activity,
            arrayOf("basic_info"),
            object : TapTapCallback<TapTapAccount> {
                override fun onSuccess(result: TapTapAccount) {
                    // Each login callback hops back through onMain before it touches the gate or
                    // calls startup.
                    onMain { startup() }
                }

                override fun onCancel() {
                    onMain { setGate(Gate.NEEDS_LOGIN) }
                }

                override fun onFail(exception: TapTapException) {
                    onMain {
                        Log.w(TAG, "TapTap login failed: ${exception.message}")
                        setGate(Gate.NEEDS_LOGIN)
                    }
                }
            },
        )
    }

    private fun startup() {
        val activity = activityRef?.get()
        val openId = TapTapLogin.getCurrentTapAccount()?.openId
        // The compliance startup needs both a live activity and a non-empty open id; without them
        // the account is cleared, so the user is asked to log in again.
        if (activity == null || openId.isNullOrEmpty()) {
            TapTapLogin.logout()
            setGate(Gate.NEEDS_LOGIN)
            return
        }
        setGate(Gate.CHECKING)
        // The gate stays CHECKING until complianceCallback reports a code.
        TapTapCompliance.startup(activity, openId)
    }

    fun logout() {
        // Before initialization there is nothing to tear down, so the gate is left as it is.
        if (UiTestingFlags.enabled || !initialized) return
        TapTapCompliance.exit()
        TapTapLogin.logout()
        setGate(Gate.NEEDS_LOGIN)
    }
}
