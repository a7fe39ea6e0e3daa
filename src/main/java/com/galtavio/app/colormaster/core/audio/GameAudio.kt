/*
 * Plays two short game sounds through a SoundPool that is built lazily, and gates them on a
 * sound-enabled flag kept in preferences. init must run first to supply the application context.
 * Until then, isSoundEnabled reads as true, but preload and setSoundEnabled do nothing. A play
 * before any preload only starts loading and returns, so later calls find the pool and its sample
 * ids. Turning sound off releases the pool and clears the ids, and turning it on preloads again.
 */
package com.galtavio.app.colormaster.core.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.galtavio.app.colormaster.R
import com.galtavio.app.colormaster.core.storage.SharedPreferencesStorage

/**
 * 游戏音效：移动音 + 完成音。
 *
 * - 启动时调用 [init]；设置面板切换走 [setSoundEnabled]
 * - 仅 MOVE / WIN 两条短音
 * - 懒加载，首次 play 时再创建 SoundPool
 */
object GameAudio {

    private const val SOUND_ENABLED_KEY = "cm.soundEnabled"

    private var appContext: Context? = null
    private var soundPool: SoundPool? = null
    private val sampleIds = mutableMapOf<GameSound, Int>()

    /**
     * Defaults to true when no context has been set yet or the key was never written.
     */
    val isSoundEnabled: Boolean
        get() = prefs()?.getBoolean(SOUND_ENABLED_KEY, true) ?: true

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun setSoundEnabled(enabled: Boolean) {
        val p = prefs() ?: return
        p.putBoolean(SOUND_ENABLED_KEY, enabled)
        if (enabled) {
            preload()
        } else {
            releaseAll()
        }
    }

    /** 可在主线程或后台调用；内部懒建 SoundPool。 */
    @Synchronized
    fun preload() {
        val ctx = appContext ?: return
        if (!isSoundEnabled) return
        // Returns early while a pool exists, so repeated calls request each sample only once.
        if (soundPool != null) return

        val attrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        val pool = SoundPool.Builder()
            .setMaxStreams(2)
            .setAudioAttributes(attrs)
            .build()

        // load returns the id at once, but SoundPool decodes asynchronously, so playing it right
        // away may be silent.
        sampleIds[GameSound.MOVE] = pool.load(ctx, R.raw.move_block, 1)
        sampleIds[GameSound.WIN] = pool.load(ctx, R.raw.game_bonus, 1)
        soundPool = pool
    }

    @Synchronized
    fun play(sound: GameSound) {
        if (!isSoundEnabled) return
        // 首次调用只触发加载，本次不播放
        val pool = soundPool ?: run {
            preload()
            return
        }
        val id = sampleIds[sound] ?: return
        // Full left and right volume, priority 1, no loop, normal playback rate.
        pool.play(id, 1f, 1f, 1, 0, 1f)
    }

    @Synchronized
    private fun releaseAll() {
        soundPool?.release()
        soundPool = null
        sampleIds.clear()
    }

    /**
     * Builds a new storage wrapper from the stored context on each call, and returns null before
     * init.
     */
    private fun prefs(): SharedPreferencesStorage? {
        val ctx = appContext ?: return null
        return SharedPreferencesStorage(ctx)
    }
}
