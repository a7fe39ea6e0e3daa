/*
 * Writes the app's events to the Android log: an event name and an optional content string of
 * key=value fields.
 */
package com.galtavio.app.colormaster.core.logging

import android.content.Context
import android.util.Log

object AppLogger {
    private const val TAG = "ColorMaster"

    fun init(context: Context) {
        log("logger_init", content("package" to context.packageName))
    }

    fun log(message: String) = log(message, "")

    fun log(message: String, content: String) {
        Log.i(TAG, if (content.isEmpty()) message else "$message $content")
    }

    fun content(fields: Map<String, Any?>): String = fields.entries.joinToString(" ") { "${it.key}=${it.value}" }

    fun content(vararg fields: Pair<String, Any?>): String = content(fields.toMap())
}
