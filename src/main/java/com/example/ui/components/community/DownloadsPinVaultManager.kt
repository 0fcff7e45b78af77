/*
 * Keeps a single PIN and an on/off flag in private shared preferences: setPin stores the trimmed
 * PIN and turns the flag on, disablePin turns the flag off and deletes the PIN, isPinEnabled reads
 * both, and verifyPin compares input against whatever PIN is stored.
 */
package com.example.ui.components.community

import android.content.Context

object DownloadsPinVaultManager {

    private const val PREFS_NAME = "techboy_pin_vault_prefs"
    private const val KEY_PIN_CODE = "vault_pin_code"
    private const val KEY_VAULT_ENABLED = "vault_pin_enabled"

    fun isPinEnabled(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Both conditions must hold, so a flag left on with a blank or removed PIN still reports
        // false.
        return prefs.getBoolean(KEY_VAULT_ENABLED, false) && !prefs.getString(KEY_PIN_CODE, "").isNullOrBlank()
    }

    fun verifyPin(context: Context, inputPin: String): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val savedPin = prefs.getString(KEY_PIN_CODE, "") ?: ""
        // Only the input is trimmed here because setPin already trimmed the stored value, so "
        // 1234 " matches a saved "1234".
        return savedPin == inputPin.trim()
    }

    fun setPin(context: Context, newPin: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit()
            .putString(KEY_PIN_CODE, newPin.trim())
            .putBoolean(KEY_VAULT_ENABLED, true)
            .apply()
    }

    fun disablePin(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit()
            .putBoolean(KEY_VAULT_ENABLED, false)
            .remove(KEY_PIN_CODE)
            .apply()
    }
}
