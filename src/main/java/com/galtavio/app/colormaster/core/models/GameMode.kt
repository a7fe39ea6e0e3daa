/*
 * Lists the play modes and derives localization keys and a short badge label from each mode.
 * rawValue must stay unique and unchanged, because every title and guide key is built from it.
 */
package com.galtavio.app.colormaster.core.models

enum class GameMode(val rawValue: String) {
    CLASSIC("classic"),
    STEP_LOCK("stepLock"),
    MEMORY_FOG("memoryFog"),
    ADJACENT_FLOW("adjacentFlow"),
    NEGATIVE("negative"),
    RGB_LAB("rgbLab"),
    LUMINANCE_LAB("luminanceLab"),
    HUE_LAB("hueLab"),
    FADING("fading"),
    ;

    val titleKey: String get() = "mode.$rawValue.title"

    val badge: String get() = when (this) {
        CLASSIC -> "CLASSIC"
        STEP_LOCK -> "STEPS"
        MEMORY_FOG -> "FOG"
        ADJACENT_FLOW -> "FLOW"
        NEGATIVE -> "NEG"
        RGB_LAB -> "RGB"
        LUMINANCE_LAB -> "LUMA"
        HUE_LAB -> "HUE"
        FADING -> "FADE"
    }

    /**
     * A new guide is built on each read. Every mode gets exactly three rule keys and two tip keys.
     */
    val ruleGuide: ModeRuleGuide get() = ModeRuleGuide(
        headlineKey = "guide.$rawValue.headline",
        reasonKey = "guide.$rawValue.reason",
        ruleKeys = listOf("guide.$rawValue.rule.1", "guide.$rawValue.rule.2", "guide.$rawValue.rule.3"),
        tipKeys = listOf("guide.$rawValue.tip.1", "guide.$rawValue.tip.2"),
    )
}
