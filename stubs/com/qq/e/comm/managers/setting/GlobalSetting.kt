// Stand-in for the GDT (Tencent) ad SDK: a plain local replacement, not the real ad network, written
// from the app's calls (only the members the app uses).
package com.qq.e.comm.managers.setting

object GlobalSetting {
    private var personalizedState = 0
    private var agreeReadPrivacyInfo: Map<String, Boolean> = emptyMap()

    /** 0 = personalized, 1 = non-personalized (as the app passes it). */
    fun setPersonalizedState(state: Int) {
        personalizedState = state
    }

    fun getPersonalizedState(): Int = personalizedState

    fun setAgreeReadPrivacyInfo(info: Map<String, Boolean>) {
        agreeReadPrivacyInfo = info
    }

    fun getAgreeReadPrivacyInfo(): Map<String, Boolean> = agreeReadPrivacyInfo
}
