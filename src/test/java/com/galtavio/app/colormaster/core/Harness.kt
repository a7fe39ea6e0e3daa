package com.galtavio.app.colormaster.core

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.runtime.MutableState
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.galtavio.app.colormaster.MainActivity
import com.galtavio.app.colormaster.core.ads.GdtSdk
import com.galtavio.app.colormaster.core.engine.GameEngine
import com.galtavio.app.colormaster.core.taptap.LeaderboardService
import com.galtavio.app.colormaster.core.taptap.TapTapService
import com.qq.e.comm.managers.GDTAdSdk
import com.taptap.sdk.compliance.TapTapCompliance
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.initializer.TapTapSdkInitializer
import com.taptap.sdk.initializer.api.TapInitState
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.login.TapTapLogin
import org.robolectric.Shadows.shadowOf

/** Robolectric keeps one class loader across tests, so process-wide singletons are put back to a fresh launch. */
fun Any.f(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }

@Suppress("UNCHECKED_CAST")
fun <T> Any.state(name: String) = f(name).get(this) as MutableState<T>

fun freshProcess(prefs: Map<String, String> = emptyMap()) {
    listOf("initialized", "initSucceeded", "complianceRegistered", "pendingBegin").forEach { TapTapService.f(it).set(null, false) }
    TapTapService.state<TapTapService.Gate>("gateState").value = TapTapService.Gate.NOT_READY
    LeaderboardService.f("storage").set(null, null)
    LeaderboardService.f("callbackRegistered").set(null, false)
    GdtSdk.f("initialized").set(null, false)
    GdtSdk.state<Boolean>("started\$delegate").value = false
    GDTAdSdk.f("isStarted").set(null, false)
    TapTapSdkInitializer.initState = TapInitState.NotInitialized
    (TapTapSdk.f("initCallbacks").get(null) as MutableList<*>).clear()
    TapTapLogin.logout()
    TapTapCompliance.exit()
    TapTapLeaderboard.submittedScores.clear()
    val edit = ApplicationProvider.getApplicationContext<android.content.Context>()
        .getSharedPreferences("colormaster_prefs", 0).edit()
    prefs.forEach { (k, v) -> edit.putString(k, v) }
    edit.commit()
}

fun idle(compose: ComposeTestRule) {
    repeat(3) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }
}

/** Launches MainActivity as a device does (no ui-testing extra), waits out the splash and agrees to the privacy dialog. */
fun launchAndAgree(compose: ComposeTestRule): MainActivity {
    var activity: MainActivity? = null
    ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
    compose.mainClock.advanceTimeBy(2_000)
    compose.onNodeWithText("同意").performClick()
    idle(compose)
    return activity!!
}

/** Taps level [number] of the shown layer and starts it from the challenge card, closing the first-visit rule guide. */
fun startFromCard(compose: ComposeTestRule, number: String) {
    compose.onNodeWithText(number).performClick()
    compose.onNodeWithText("开始挑战").performClick()
    compose.mainClock.advanceTimeBy(1_000)
    idle(compose)
    compose.onNodeWithContentDescription("关闭规则说明").performClick()
    idle(compose)
}

/** Taps tile pairs the way the board does, each misplaced tile swapped with its home. */
fun solve(compose: ComposeTestRule, engine: GameEngine) = compose.runOnIdle {
    engine.level.movable.sorted().forEach { slot ->
        while (engine.slots[slot] != slot) {
            engine.tap(slot)
            engine.tap(engine.slots[slot])
        }
    }
}

/** What the window shows, drawn into a bitmap; call it on the main thread. */
fun Activity.drawn(): Bitmap {
    val view = window.decorView
    return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}

/** The GameEngine ContentView remembers. */
fun engineOf(activity: Activity): GameEngine = rememberedBy(activity)

/** The [T] that ContentView remembers, read from the root composition's slot table. */
inline fun <reified T> rememberedBy(activity: Activity): T {
    val root = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0)
    val wrapped = root.getTag(androidx.compose.ui.R.id.wrapped_composition_tag)
    val composition = wrapped.f("original").get(wrapped)
    val slots = composition.f("slotTable").get(composition).let { it.f("slots").get(it) } as Array<*>
    return slots.filterIsInstance<T>().first()
}
