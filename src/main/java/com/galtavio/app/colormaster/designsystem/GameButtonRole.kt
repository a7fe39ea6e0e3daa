/*
 * Two roles a game button can take: PRIMARY or SECONDARY.
 */
package com.galtavio.app.colormaster.designsystem

enum class GameButtonRole {
    PRIMARY,
    SECONDARY,
}
