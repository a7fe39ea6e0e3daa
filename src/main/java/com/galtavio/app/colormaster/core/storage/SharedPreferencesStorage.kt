/*
 * Keeps game values in one private SharedPreferences file and commits each write before returning,
 * so a put or remove is already stored when the call ends. Reads fall back to fixed defaults when
 * a key is missing: 0, null or an empty set.
 */
package com.galtavio.app.colormaster.core.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * Thin wrapper over `SharedPreferences` that implements [GameStorage].
 * Every write is committed synchronously.
 */
class SharedPreferencesStorage(context: Context) : GameStorage {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override fun contains(key: String): Boolean = prefs.contains(key)

    /**
     * A missing key reads as 0, the same as a stored 0, so call contains first when the two must
     * be told apart.
     */
    override fun getInt(key: String): Int = prefs.getInt(key, 0)
    override fun putInt(key: String, value: Int) { prefs.edit().putInt(key, value).commit() }

    override fun getString(key: String): String? = prefs.getString(key, null)
    /**
     * With the Android editor, passing a null value removes the key.
     */
    override fun putString(key: String, value: String?) { prefs.edit().putString(key, value).commit() }

    override fun getStringSet(key: String): Set<String> =
        prefs.getStringSet(key, null)?.toSet() ?: emptySet()
    override fun putStringSet(key: String, value: Set<String>) {
        prefs.edit().putStringSet(key, value).commit()
    }

    override fun remove(key: String) { prefs.edit().remove(key).commit() }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)
    fun containsBoolean(key: String): Boolean = prefs.contains(key)
    fun putBoolean(key: String, value: Boolean) { prefs.edit().putBoolean(key, value).commit() }

    companion object {
        const val PREFS_NAME = "colormaster_prefs"
    }
}
