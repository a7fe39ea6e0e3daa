/*
 * Groups the localization keys for one mode's headline, reason, rules and tips.
 */
package com.galtavio.app.colormaster.core.models

data class ModeRuleGuide(
    val headlineKey: String,
    val reasonKey: String,
    val ruleKeys: List<String>,
    val tipKeys: List<String>,
)
