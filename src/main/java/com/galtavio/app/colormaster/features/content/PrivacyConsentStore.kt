/*
 * One boolean sits under a single key. Whether the key is present tells if a decision exists, so
 * isAgreed returns false both after a refusal and before any choice.
 */
package com.galtavio.app.colormaster.features.content

import android.content.Context
import com.galtavio.app.colormaster.core.storage.SharedPreferencesStorage

/**
 * Persists whether the user has made a privacy consent decision and what it was.
 */
object PrivacyConsentStore {
    private const val CONSENT_KEY = "cm.privacyConsent"

    /**
     * Check this before isAgreed to tell an undecided user from a refusal.
     */
    fun isDecided(context: Context): Boolean = SharedPreferencesStorage(context).containsBoolean(CONSENT_KEY)

    fun isAgreed(context: Context): Boolean = SharedPreferencesStorage(context).getBoolean(CONSENT_KEY, false)

    fun setAgreed(context: Context, agreed: Boolean) {
        // Each call builds a new storage wrapper from the context; nothing is cached here.
        SharedPreferencesStorage(context).putBoolean(CONSENT_KEY, agreed)
    }
}
