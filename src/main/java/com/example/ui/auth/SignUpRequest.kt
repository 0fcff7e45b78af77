/*
 * Registers an account from the typed name, e-mail and password. On success it saves the returned
 * e-mail and token as the login session, shows a fixed long toast and calls onLoginSuccess. On
 * failure it writes the error's text to errorMessage.
 */
package com.example.ui.auth

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.data.api.TechboyApiClient
import com.example.data.auth.SessionManager

/**
 * Registers a new account, stores the session and falls back to the typed name
 * when the server returns none.
 */
internal suspend fun signUpRequest(
    apiClient: TechboyApiClient,
    nameInput: MutableState<String>,
    emailInput: MutableState<String>,
    passwordInput: MutableState<String>,
    isLoading: MutableState<Boolean>,
    sessionManager: SessionManager,
    context: Context,
    onLoginSuccess: () -> Unit,
    errorMessage: MutableState<String?>
) {
    val result = apiClient.signUp(nameInput.value, emailInput.value, passwordInput.value)
    // Loading is cleared before branching, so it ends in both outcomes. A failure whose message is
    // null gets a fixed fallback text, so errorMessage is never set to null here.
    isLoading.value = false
    // When authResult.name is null, the name typed into nameInput is saved instead.
    result.onSuccess { authResult ->
        sessionManager.saveLoginSession(
            email = authResult.email,
            token = authResult.token,
            name = authResult.name ?: nameInput.value
        )
        Toast.makeText(context, "Hongera! Akaunti ya Techboy TV imetengenezwa.", Toast.LENGTH_LONG).show()
        onLoginSuccess()
    }.onFailure { error ->
        errorMessage.value = error.message ?: "Usajili umeshindwa. Jaribu tena."
    }
}
