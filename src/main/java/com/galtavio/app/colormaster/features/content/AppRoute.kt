/*
 * Three route values; declaration order fixes each one's ordinal.
 */
package com.galtavio.app.colormaster.features.content

enum class AppRoute {
    SPLASH,
    LEVELS,
    GAME,
}
