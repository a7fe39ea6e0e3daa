package com.galtavio.app.colormaster.core.engine

/** 提示瞬间所点亮的一对格子（槽位索引）。 */
data class HintHighlight(val from: Int, val to: Int)
