/*
 * Sends haptic feedback through the last attached View, mapping each event name to a platform
 * constant. attach must run first; until then, or after the view is collected, every call does
 * nothing.
 */
package com.galtavio.app.colormaster.designsystem

import android.view.HapticFeedbackConstants
import android.view.View

import java.lang.ref.WeakReference

object Haptics {
    // Held weakly so the attached view can still be released.
    private var viewRef: WeakReference<View>? = null

    fun attach(view: View) {
        viewRef = WeakReference(view)
    }

    private fun perform(constant: Int) {
        // Any null in the chain skips the call without error.
        viewRef?.get()?.performHapticFeedback(constant)
    }

    fun notifySuccess() = perform(HapticFeedbackConstants.CONFIRM)

    fun notifyWarning() = perform(HapticFeedbackConstants.REJECT)

    fun impactLight() = perform(HapticFeedbackConstants.KEYBOARD_TAP)

    fun impactMedium() = perform(HapticFeedbackConstants.VIRTUAL_KEY)

    /**
     * Uses the same constant as notifySuccess.
     */
    fun impactRigid() = perform(HapticFeedbackConstants.CONFIRM)

    fun impactHeavy() = perform(HapticFeedbackConstants.LONG_PRESS)
}
