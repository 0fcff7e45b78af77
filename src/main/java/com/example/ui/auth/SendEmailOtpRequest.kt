/*
 * Requests an OTP for the typed e-mail and updates Compose state owned by the caller. On success
 * it stores the message, sets the countdown to 60 and marks it active. On failure it stores the
 * error's message, which may be null.
 */
package com.example.ui.auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.data.api.TechboyApiClient

/**
 * Requests an e-mail OTP and starts the 60 second resend timer on success.
 */
internal suspend fun sendEmailOtpRequest(
    apiClient: TechboyApiClient,
    emailInput: MutableState<String>,
    isLoading: MutableState<Boolean>,
    successMessage: MutableState<String>,
    timerSeconds: MutableIntState,
    isTimerActive: MutableState<Boolean>,
    errorMessage: MutableState<String?>
) {
    val result = apiClient.sendEmailOtp(emailInput.value)
    // Loading is cleared before branching, so it ends in both outcomes.
    isLoading.value = false
    result.onSuccess { successMsg ->
        successMessage.value = successMsg
        timerSeconds.intValue = 60
        isTimerActive.value = true
    }.onFailure { error ->
        errorMessage.value = error.message
    }
}
