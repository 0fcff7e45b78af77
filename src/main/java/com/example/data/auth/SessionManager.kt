/*
 * Keeps the signed-in account in the techboy_session preferences and mirrors it in three
 * StateFlows, so readers see a change as soon as saveLoginSession or logout runs. There is one
 * instance per process, made by getInstance. The flows start from what the preferences held when
 * that instance was built.
 */
package com.example.data.auth

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The signed-in account (techboy_session): its token, e-mail and name, as observable state. */
class SessionManager private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("techboy_session", Context.MODE_PRIVATE)
    /**
     * Logged in means a token is stored; only its presence is checked, never its content.
     */
    private val _isLoggedIn = MutableStateFlow(prefs.getString(KEY_TOKEN, null) != null)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()
    private val _userName = MutableStateFlow(prefs.getString(KEY_NAME, null))
    val userName: StateFlow<String?> = _userName.asStateFlow()
    private val _userEmail = MutableStateFlow(prefs.getString(KEY_EMAIL, null))
    val userEmail: StateFlow<String?> = _userEmail.asStateFlow()

    fun saveLoginSession(email: String, token: String, name: String?) {
        // apply writes to disk in the background while the flows below update at once; a null name
        // removes the stored name key.
        prefs.edit().putString(KEY_EMAIL, email).putString(KEY_TOKEN, token).putString(KEY_NAME, name).apply()
        _userEmail.value = email
        _userName.value = name
        _isLoggedIn.value = true
    }

    fun logout() {
        prefs.edit().clear().apply()
        _isLoggedIn.value = false
        _userName.value = null
        _userEmail.value = null
    }

    companion object {
        private const val KEY_TOKEN = "auth_token"
        private const val KEY_EMAIL = "user_email"
        private const val KEY_NAME = "user_name"

        @Volatile
        private var instance: SessionManager? = null

        fun getInstance(context: Context): SessionManager =
            instance ?: synchronized(this) {
                instance ?: SessionManager(context.applicationContext).also { instance = it }
            }
    }
}
