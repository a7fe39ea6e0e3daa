/*
 * Maps a grid index to its item and returns that item's content type from caller.
 */
package com.galtavio.app.colormaster.features.levelselect

class LevelSelectGridContentType(
    private val caller: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = caller(items[index])
}
