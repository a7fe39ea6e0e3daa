/*
 * Detects a fixed six-step sequence of sound and personalized-ads toggles, which must finish
 * within a time window measured from its first step. Callers report every toggle through onToggle,
 * which advances index while events match SEQUENCE and returns true exactly when the last step
 * lands. A mismatch drops progress, unless that same event is a valid first step. The injected
 * clock makes the timing testable.
 */
package com.galtavio.app.colormaster.core.debug

/**
 * 隐藏入口：在 [WINDOW_MILLIS] 毫秒内，按顺序完成连着 6 次属性变更即解锁全关。
 *
 * 序列（暗号）：sound off → ads off → sound on → sound off → sound on → ads on
 *
 * 每次属性变更（无论开还是关）都算一次「切换」；若中途操作不匹配期望，立即重新校验首步。
 *
 * [nowMillis] 可注入以便单测。
 */
class DebugUnlockTracker(
    private val windowMillis: Long = WINDOW_MILLIS,
    private val nowMillis: () -> Long = { System.currentTimeMillis() },
) {
    enum class Toggle { SOUND, PERSONALIZED_ADS }

    private data class Step(val toggle: Toggle, val enable: Boolean)

    private var index = 0
    private var windowStartAt = 0L

    /**
     * 记录一次属性变更。
     * @return true 表示刚完成整套序列，调用方应 unlock 并避免再 track。
     */
    fun onToggle(toggle: Toggle, enabled: Boolean): Boolean {
        val now = nowMillis()
        // Example with a 15000 ms window: if the first step was at 1000, an event at 16001 is
        // 15001 ms later, so progress resets before matching. An idle tracker (index 0) never
        // times out.
        if (index > 0 && now - windowStartAt > windowMillis) {
            index = 0
        }
        val expected = SEQUENCE[index]
        val matches = expected.toggle == toggle && expected.enable == enabled
        if (matches) {
            if (index == 0) {
                // The window is anchored to the first matching step only; later steps do not
                // extend it.
                windowStartAt = now
            }
            index++
            if (index == SEQUENCE.size) {
                // Resetting to 0 lets a later run of the full sequence be detected again.
                index = 0
                return true
            }
        } else {
            index = 0
            val restart = SEQUENCE[0]
            // Example: after sound off and then ads off, another sound off fails step three (sound
            // on) but equals step one, so index becomes 1 with a fresh window.
            if (restart.toggle == toggle && restart.enable == enabled) {
                windowStartAt = now
                index = 1
            }
        }
        return false
    }

    companion object {
        const val WINDOW_MILLIS = 15_000L

        const val STORAGE_KEY = "cm.debugAllCleared"

        private val SEQUENCE = listOf(
            Step(Toggle.SOUND, false),
            Step(Toggle.PERSONALIZED_ADS, false),
            Step(Toggle.SOUND, true),
            Step(Toggle.SOUND, false),
            Step(Toggle.SOUND, true),
            Step(Toggle.PERSONALIZED_ADS, true),
        )
    }
}
