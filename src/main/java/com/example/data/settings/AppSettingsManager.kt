/*
 * Keeps the chosen language code in private shared preferences and mirrors it in a StateFlow,
 * behind one process-wide instance.
 */
package com.example.data.settings

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The app's saved settings (techboy_app_settings), the language as observable state. */
class AppSettingsManager private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("techboy_app_settings", Context.MODE_PRIVATE)
    /**
     * Starts from the saved code, or "sw" when none was saved.
     */
    private val _language = MutableStateFlow(prefs.getString(KEY_LANGUAGE, "sw") ?: "sw")
    val language: StateFlow<String> = _language.asStateFlow()

    fun setLanguage(code: String) {
        // apply saves in the background and the flow is set at once, so observers see the new code
        // before it reaches disk.
        prefs.edit().putString(KEY_LANGUAGE, code).apply()
        _language.value = code
    }

    companion object {
        private const val KEY_LANGUAGE = "app_language"

        @Volatile
        private var instance: AppSettingsManager? = null

        fun getInstance(context: Context): AppSettingsManager =
            instance ?: synchronized(this) {
                instance ?: AppSettingsManager(context.applicationContext).also { instance = it }
            }
    }
}
