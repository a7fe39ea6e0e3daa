/*
 * Content-type function that ignores its item and always returns null.
 */
package com.galtavio.app.colormaster.features.levelselect

object LevelSelectGridNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
