/*
 * The key-value store that the engine, the review prompt and the leaderboard queue keep their
 * values in. SharedPreferencesStorage is the app's implementation.
 */
package com.galtavio.app.colormaster.core.storage

interface GameStorage {
    fun contains(key: String): Boolean
    fun getInt(key: String): Int
    fun putInt(key: String, value: Int)
    fun getString(key: String): String?
    fun putString(key: String, value: String?)
    fun getStringSet(key: String): Set<String>
    fun putStringSet(key: String, value: Set<String>)
    fun remove(key: String)
}
