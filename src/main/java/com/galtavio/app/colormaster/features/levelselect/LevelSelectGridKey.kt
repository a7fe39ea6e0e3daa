/*
 * Adapts a per-item key factory into an index-based key lookup over a fixed list.
 */
package com.galtavio.app.colormaster.features.levelselect

class LevelSelectGridKey(
    private val keyFactory: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = keyFactory(items[index])
}
