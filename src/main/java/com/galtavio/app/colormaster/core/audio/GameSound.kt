/*
 * Names the two sounds GameAudio can play, each with a raw name string.
 */
package com.galtavio.app.colormaster.core.audio

/**
 * 游戏内可播放的音效。
 */
enum class GameSound(val rawValue: String) {
    MOVE("move_block"),
    WIN("game-bonus"),
}
