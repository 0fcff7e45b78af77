/*
 * Sends a forgot-password call for the typed e-mail and writes the outcome into Compose state
 * owned by the caller. On success the message goes to successMessage and a long toast. On failure
 * the error's message, which may be null, goes to errorMessage.
 */
package com.example.ui.auth

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.data.api.TechboyApiClient

/**
 * Sends a password reset request and closes the dialog whatever the outcome.
 */
internal suspend fun forgotPasswordRequest(
    apiClient: TechboyApiClient,
    forgotPasswordEmail: MutableState<String>,
    isSendingForgotPassword: MutableState<Boolean>,
    showForgotPasswordDialog: MutableState<Boolean>,
    context: Context,
    successMessage: MutableState<String>,
    errorMessage: MutableState<String?>
) {
    val result = apiClient.forgotPassword(forgotPasswordEmail.value)
    // Both flags are cleared before the result is read, so the spinner stops and the dialog closes
    // on success and failure alike.
    isSendingForgotPassword.value = false
    showForgotPasswordDialog.value = false
    
    result.onSuccess { msg ->
        successMessage.value = msg
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }.onFailure { error ->
        errorMessage.value = error.message
    }
}
