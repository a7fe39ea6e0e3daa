/*
 * Names the gameplay milestones that can trigger a deferred review prompt, each with its log key.
 */
package com.galtavio.app.colormaster.core.review

/**
 * Gameplay milestones that may lead to a deferred review prompt.
 *
 * @property rawValue stable string written into structured log metadata.
 */
enum class ReviewMilestone(val rawValue: String) {
    FIRST_WALL_CLEARED("first_wall_cleared"),
    LAYER1_COMPLETE("layer1_complete"),
}
