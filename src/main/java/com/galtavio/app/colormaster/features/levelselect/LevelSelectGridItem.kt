/*
 * Renders one level tile in a lazy grid cell, looking up the spec by index and letting the engine
 * decide what a tap does.
 */
package com.galtavio.app.colormaster.features.levelselect

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.galtavio.app.colormaster.core.engine.GameEngine
import com.galtavio.app.colormaster.core.models.LevelSpec

@Composable
fun LazyGridItemScope.LevelSelectGridItem(
    items: List<LevelSpec>,
    index: Int,
    engine: GameEngine,
    metrics: LevelSelectLayoutMetrics,
    onPlay: (LevelSpec) -> Unit,
    selectedLevel: MutableState<LevelSpec?>,
) {
    val spec = items[index]
    LevelSelectButton(engine, spec, metrics) {
        // Cleared levels start a challenge right away; others are only selected.
        when {
            engine.hasCleared(spec) -> when {
                // onPlay fires only when beginChallenge returns true. A false result does nothing
                // and leaves selectedLevel as it was.
                engine.beginChallenge(spec) -> onPlay(spec)
                else -> Unit
            }
            else -> selectedLevel.value = spec
        }
    }
}
