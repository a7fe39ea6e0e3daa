/*
 * Drives MainActivity through the states of TapTapService.gate and checks each state against the
 * signed-in account in TapTapLogin and the session in TapTapCompliance. assertOpen is the shared
 * check for an open gate: it requires ALLOWED, a compliance session opened for the current
 * account, and the home screen with no gate overlay over it. Each test starts with freshProcess
 * because the login, compliance and gate state live in process-wide objects that would otherwise
 * carry over from an earlier test.
 */
package com.galtavio.app.colormaster.core

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galtavio.app.colormaster.MainActivity
import com.galtavio.app.colormaster.core.taptap.TapTapService
import com.galtavio.app.colormaster.core.taptap.TapTapService.Gate
import com.galtavio.app.colormaster.features.content.PrivacyConsentStore
import com.taptap.sdk.compliance.TapTapCompliance
import com.taptap.sdk.login.TapTapLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Consent → TapTapService.begin → login → compliance → ALLOWED; settings logout → NEEDS_LOGIN, whose overlay takes the taps; its login action → ALLOWED. */
@RunWith(AndroidJUnit4::class)
class TapTapGateTest {
    /**
     * An empty rule starts no activity; each test launches MainActivity through ActivityScenario,
     * and the rule then finds that activity's Compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private fun assertOpen() {
        assertEquals(Gate.ALLOWED, TapTapService.gate)
        // TapTapCompliance.startup sets sessionUserIdentifier only when it is given the current
        // account's openId, so equal ids show that compliance passed for this account.
        val openId = TapTapLogin.getCurrentTapAccount()?.openId
        assertNotNull(openId)
        assertEquals(openId, TapTapCompliance.sessionUserIdentifier)
        // None of the gate's overlay texts may remain once the gate is open.
        listOf("正在检查", "需要登录", "网络异常").forEach { compose.onNodeWithText(it).assertDoesNotExist() }
        compose.onNodeWithText("还原色彩渐变").assertExists()
    }

    @Test
    fun consentOpensGateAndLogoutAsksForLoginAgain() {
        freshProcess()
        val a = launchAndAgree(compose)
        assertOpen()

        // Runs on the main thread once Compose is idle, so the gate change lands where the UI
        // reads it.
        compose.runOnIdle { TapTapService.logout() }
        compose.onNodeWithText("+10").performClick() // the daily bar beneath the overlay
        idle(compose)
        // Pigment is still at its starting 60, so the overlay took the +10 tap and the bar beneath
        // it never saw it.
        assertEquals(60, engineOf(a).pigment)
        // Login succeeds at once with the same per-process openId, so one idle pass reaches
        // ALLOWED.
        compose.onNodeWithText("登录").performClick()
        idle(compose)
        assertOpen()

        compose.onNodeWithContentDescription("设置").performClick()
        // The scroll comes first because a click needs the node to be on screen.
        compose.onNodeWithText("退出登录").performScrollTo().performClick()
        idle(compose)
        assertEquals(Gate.NEEDS_LOGIN, TapTapService.gate)
        assertNull(TapTapLogin.getCurrentTapAccount())
        // Logout ends the compliance session as well as the account, so a later login must pass
        // compliance again.
        assertNull(TapTapCompliance.sessionUserIdentifier)
        compose.onNodeWithText("需要登录").assertExists()
        compose.onNodeWithText("请先登录账号，完成实名认证后开始游戏。").assertExists()

        compose.onNodeWithText("登录").performClick()
        idle(compose)
        assertOpen()
    }

    @Test
    fun gateStaysClosedUntilConsent() {
        freshProcess()
        // This first launch is closed at once, so the refusal stored below reads as one left by an
        // earlier launch.
        ActivityScenario.launch(MainActivity::class.java).close()
        // A refusal stored by an earlier launch is no consent either: the dialog asks again.
        PrivacyConsentStore.setAgreed(ApplicationProvider.getApplicationContext(), false)
        ActivityScenario.launch(MainActivity::class.java)
        // Moves the clock 2 s forward so the splash is gone before the consent dialog is checked.
        compose.mainClock.advanceTimeBy(2_000)
        compose.onNodeWithText("同意").assertExists()
        assertEquals(Gate.NOT_READY, TapTapService.gate)
        assertNull(TapTapLogin.getCurrentTapAccount())
    }

    @Test
    fun beginAfterAnInitThatRegisteredWithNoBeginPendingLogsIn() {
        freshProcess()
        var activity: MainActivity? = null
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        // Init runs on its own here, with no begin pending, so it stops at PREPARING and starts no
        // login.
        compose.runOnIdle { TapTapService.initializeAfterConsent(activity!!) }
        assertEquals(Gate.PREPARING, TapTapService.gate)
        compose.runOnIdle { TapTapService.begin(activity!!) }
        idle(compose)
        // A later begin must still carry the gate through login and compliance to ALLOWED.
        assertEquals(Gate.ALLOWED, TapTapService.gate)
    }
}
