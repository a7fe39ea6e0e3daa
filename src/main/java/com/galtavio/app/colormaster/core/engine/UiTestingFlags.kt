/*
 * Holds one process-wide flag; @Volatile makes writes visible across threads.
 */
package com.galtavio.app.colormaster.core.engine

/**
 * UI 自动化（androidTest）测试开关，用静态 flag 保存。
 */
object UiTestingFlags {
    @Volatile
    var enabled: Boolean = false
}
