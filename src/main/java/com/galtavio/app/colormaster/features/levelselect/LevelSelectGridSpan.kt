/*
 * Turns a per-item span factory into the index-based form a lazy grid asks for. It passes the span
 * scope through and looks up the item by index.
 */
package com.galtavio.app.colormaster.features.levelselect

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class LevelSelectGridSpan(
    private val spanFactory: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        spanFactory(scope, items[index])
}
