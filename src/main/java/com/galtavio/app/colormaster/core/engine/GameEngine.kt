package com.galtavio.app.colormaster.core.engine

// 调试开关。
private const val DEBUG_FREE_LEVEL_PREVIEW = false
