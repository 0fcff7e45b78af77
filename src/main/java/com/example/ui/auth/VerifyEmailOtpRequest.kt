/*
 * Checks the typed OTP against the typed e-mail. On success it saves the returned e-mail, token
 * and name as the session, shows a short fixed toast and calls onLoginSuccess. On failure the
 * error's message, possibly null, goes to errorMessage.
 */
package com.example.ui.auth

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.data.api.TechboyApiClient
import com.example.data.auth.SessionManager

/**
 * Verifies the e-mail OTP and stores the returned session.
 */
internal suspend fun verifyEmailOtpRequest(
    apiClient: TechboyApiClient,
    emailInput: MutableState<String>,
    otpInput: MutableState<String>,
    isLoading: MutableState<Boolean>,
    sessionManager: SessionManager,
    context: Context,
    onLoginSuccess: () -> Unit,
    errorMessage: MutableState<String?>
) {
    val result = apiClient.verifyEmailOtp(emailInput.value, otpInput.value)
    isLoading.value = false
    // Unlike sign-up, authResult.name is saved as returned, with no fallback to typed input.
    result.onSuccess { authResult ->
        sessionManager.saveLoginSession(
            email = authResult.email,
            token = authResult.token,
            name = authResult.name
        )
        Toast.makeText(context, "Umefanikiwa kuingia!", Toast.LENGTH_SHORT).show()
        onLoginSuccess()
    }.onFailure { error ->
        errorMessage.value = error.message
    }
}
