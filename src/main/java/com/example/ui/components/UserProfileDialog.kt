/*
 * Shows an account dialog with three states. A signed-in view shows name, email and logout. A
 * signed-out prompt opens a form whose mode is picked from one chip per AuthMode entry. Every
 * input, flag and message is a remembered MutableState holder, handed by reference to AuthField
 * and to the request functions, which write results back into it. Submits go through
 * launchRequest, which resets messages and raises isLoading before starting the request in the
 * composition's coroutine scope. A separate password-reset AlertDialog, composed beside the main
 * Dialog, shares that scope and the message holders.
 */
package com.example.ui.components

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.example.data.api.TechboyApiClient
import com.example.data.auth.SessionManager
import com.example.ui.auth.AuthMode
import com.example.ui.auth.forgotPasswordRequest
import com.example.ui.auth.sendEmailOtpRequest
import com.example.ui.auth.signUpRequest
import com.example.ui.auth.verifyEmailOtpRequest
import com.example.ui.theme.BrandDarkCardBorder
import com.example.ui.theme.BrandDarkSurface
import com.example.ui.theme.BrandLiveRed
import com.example.ui.theme.BrandNeonCyan
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The account dialog the top bar's profile button opens: the signed-in account with its logout,
 * or sign-in by password, sign-up, or sign-in by an e-mailed code ([AuthMode]), and the forgotten
 * password request.
 */
@Composable
fun UserProfileDialog(
    isLoggedIn: Boolean,
    userName: String?,
    userEmail: String?,
    onDismiss: () -> Unit,
    onLoginSuccess: () -> Unit,
    onLogout: () -> Unit
) {
    // remember keeps one client and one SessionManager reference across recompositions instead of
    // building them on every redraw.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val apiClient = remember { TechboyApiClient(context) }
    val sessionManager = remember { SessionManager.getInstance(context) }
    // Starts on the sign-in prompt. Because this is remembered state, the form stays open until
    // the dialog leaves composition; nothing here sets it back to false.
    var showAuthForm by remember { mutableStateOf(false) }
    var authMode by remember { mutableStateOf(AuthMode.SIGN_IN) }
    // These are kept as MutableState objects rather than delegated vars so that AuthField and the
    // request functions can read and write the same holder.
    val nameInput = remember { mutableStateOf("") }
    val emailInput = remember { mutableStateOf("") }
    val passwordInput = remember { mutableStateOf("") }
    val otpInput = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val successMessage = remember { mutableStateOf("") }
    val timerSeconds = remember { mutableIntStateOf(0) }
    val isTimerActive = remember { mutableStateOf(false) }
    val showForgotPasswordDialog = remember { mutableStateOf(false) }
    val forgotPasswordEmail = remember { mutableStateOf("") }
    val isSendingForgotPassword = remember { mutableStateOf(false) }

    // The resend countdown that sendEmailOtpRequest starts.
    LaunchedEffect(isTimerActive.value) {
        // The effect is keyed on isTimerActive, so turning the flag on starts this loop, which
        // takes one second off per tick. For example, 30 seconds ends after 30 ticks at 0. If the
        // flag is set while the count is already 0, the loop does not run at all.
        while (isTimerActive.value && timerSeconds.intValue > 0) {
            delay(1000)
            timerSeconds.intValue--
        }
        // Clearing the flag when the count ends re-enables the send-code button. It also changes
        // the key, so the effect restarts once with false and ends at once.
        isTimerActive.value = false
    }

    // Every request starts the same way; each request function clears isLoading when it returns.
    fun launchRequest(request: suspend () -> Unit) {
        // Old messages are cleared so a stale error does not sit beside the new result. Setting
        // isLoading disables every submit button, whose enabled state is !isLoading. The launched
        // job belongs to the composition's scope and is cancelled if the dialog leaves
        // composition.
        errorMessage.value = null
        successMessage.value = ""
        isLoading.value = true
        scope.launch { request() }
    }

    // A tap outside the dialog or the back key calls the same onDismiss as the close buttons.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(BrandDarkSurface)
                .border(1.dp, BrandDarkCardBorder, RoundedCornerShape(20.dp))
                .padding(20.dp)
                .testTag("user_profile_dialog"),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = if (isLoggedIn) "Akaunti Yangu" else "Akaunti ya Techboy TV",
                    color = TextPrimary,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier.size(32.dp),
                    content = ComposableSingletonsUserProfileDialog.closeIcon
                )
            }

            // isLoggedIn comes from the caller. After onLoginSuccess, the dialog switches to the
            // account view only once the caller passes true.
            if (isLoggedIn) {
                // A null name shows the fallback "Mtumiaji", and a null email line is left out.
                Text(text = userName ?: "Mtumiaji", color = TextPrimary, fontWeight = FontWeight.Bold)
                userEmail?.let { Text(text = it, color = TextSecondary) }
                OutlinedButton(
                    onClick = onLogout,
                    modifier = Modifier.fillMaxWidth().testTag("profile_logout_button"),
                    border = BorderStroke(1.dp, BrandLiveRed),
                    content = ComposableSingletonsUserProfileDialog.logoutButtonContent
                )
            } else if (!showAuthForm) {
                Text(
                    text = "Ingia ili orodha yako na historia yako zikufuate kwenye kila kifaa.",
                    color = TextSecondary
                )
                Button(
                    onClick = { showAuthForm = true },
                    modifier = Modifier.fillMaxWidth().testTag("profile_login_button"),
                    colors = ButtonDefaults.buttonColors(containerColor = BrandNeonCyan),
                    content = ComposableSingletonsUserProfileDialog.loginButtonContent
                )
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Switching mode clears both messages but keeps the typed inputs, so the email
                    // carries over between modes. Both the label when and the action when below
                    // list every AuthMode, so a new entry needs a branch in each.
                    AuthMode.entries.forEach { mode ->
                        FilterChip(
                            selected = authMode == mode,
                            onClick = {
                                authMode = mode
                                errorMessage.value = null
                                successMessage.value = ""
                            },
                            label = {
                                Text(
                                    when (mode) {
                                        AuthMode.SIGN_IN -> "Ingia"
                                        AuthMode.SIGN_UP -> "Jisajili"
                                        AuthMode.OTP_LOGIN -> "Nambari ya Barua Pepe"
                                    }
                                )
                            },
                            modifier = Modifier.testTag("auth_mode_${mode.name}"),
                            colors = FilterChipDefaults.filterChipColors(
                                labelColor = TextSecondary,
                                selectedContainerColor = BrandNeonCyan,
                                selectedLabelColor = BrandDarkSurface
                            )
                        )
                    }
                }

                // The name field appears only for sign-up. OTP mode shows the code field in place
                // of the password field, and only the Password keyboard type makes AuthField mask
                // the text.
                if (authMode == AuthMode.SIGN_UP) AuthField(nameInput, "Jina", "auth_name_input")
                AuthField(emailInput, "Barua pepe", "auth_email_input", KeyboardType.Email)
                if (authMode == AuthMode.OTP_LOGIN) {
                    AuthField(otpInput, "Nambari ya tarakimu 6", "auth_otp_input", KeyboardType.Number)
                } else {
                    AuthField(passwordInput, "Nenosiri", "auth_password_input", KeyboardType.Password)
                }

                errorMessage.value?.let {
                    Text(text = it, color = BrandLiveRed, modifier = Modifier.testTag("auth_error_text"))
                }
                if (successMessage.value.isNotEmpty()) Text(text = successMessage.value, color = BrandNeonCyan)

                // Only one branch is composed at a time, which is why every submit button can
                // share the same test tag.
                when (authMode) {
                    AuthMode.SIGN_IN -> {
                        AuthSubmitButton("Ingia", !isLoading.value) {
                            launchRequest {
                                // loginWithPassword returns a Result. isLoading is cleared before
                                // either outcome so the button re-enables on success and on
                                // failure alike.
                                val result = apiClient.loginWithPassword(emailInput.value, passwordInput.value)
                                isLoading.value = false
                                result.onSuccess { authResult ->
                                    sessionManager.saveLoginSession(
                                        email = authResult.email,
                                        token = authResult.token,
                                        name = authResult.name
                                    )
                                    Toast.makeText(context, "Umefanikiwa kuingia!", Toast.LENGTH_SHORT).show()
                                    onLoginSuccess()
                                }.onFailure { error ->
                                    errorMessage.value = error.message ?: "Kuingia kumeshindwa. Jaribu tena."
                                }
                            }
                        }
                        // The reset dialog's email is pre-filled with a copy of the form's email,
                        // so editing it there leaves the form field unchanged.
                        TextButton(
                            onClick = {
                                forgotPasswordEmail.value = emailInput.value
                                showForgotPasswordDialog.value = true
                            },
                            modifier = Modifier.testTag("auth_forgot_password_button")
                        ) { Text("Umesahau nenosiri?", color = BrandNeonCyan) }
                    }
                    AuthMode.SIGN_UP -> AuthSubmitButton("Jisajili", !isLoading.value) {
                        launchRequest {
                            signUpRequest(
                                apiClient, nameInput, emailInput, passwordInput, isLoading,
                                sessionManager, context, onLoginSuccess, errorMessage
                            )
                        }
                    }
                    AuthMode.OTP_LOGIN -> {
                        // Sending a code is blocked while any request is loading or the countdown
                        // runs. During the countdown the label shows the seconds left, for example
                        // "Tuma tena baada ya 42s".
                        TextButton(
                            onClick = {
                                launchRequest {
                                    sendEmailOtpRequest(
                                        apiClient, emailInput, isLoading, successMessage,
                                        timerSeconds, isTimerActive, errorMessage
                                    )
                                }
                            },
                            enabled = !isLoading.value && !isTimerActive.value,
                            modifier = Modifier.testTag("auth_send_otp_button")
                        ) {
                            Text(
                                text = if (isTimerActive.value) "Tuma tena baada ya ${timerSeconds.intValue}s" else "Tuma Nambari",
                                color = if (isTimerActive.value) TextSecondary else BrandNeonCyan
                            )
                        }
                        // Verification sends the current email and code fields together.
                        AuthSubmitButton("Thibitisha na Uingie", !isLoading.value) {
                            launchRequest {
                                verifyEmailOtpRequest(
                                    apiClient, emailInput, otpInput, isLoading,
                                    sessionManager, context, onLoginSuccess, errorMessage
                                )
                            }
                        }
                    }
                }
            }

            // This close button sits below all three states, so every view has a way out.
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.align(Alignment.End),
                content = ComposableSingletonsUserProfileDialog.closeButtonContent
            )
        }
    }

    // This AlertDialog is composed outside the Dialog's content as its own window, and it stays up
    // while the flag is true.
    if (showForgotPasswordDialog.value) {
        AlertDialog(
            onDismissRequest = { showForgotPasswordDialog.value = false },
            title = { Text("Badilisha Nenosiri") },
            text = { AuthField(forgotPasswordEmail, "Barua pepe", "forgot_password_email_input", KeyboardType.Email) },
            confirmButton = {
                TextButton(
                    enabled = !isSendingForgotPassword.value,
                    onClick = {
                        errorMessage.value = null
                        isSendingForgotPassword.value = true
                        scope.launch {
                            forgotPasswordRequest(
                                apiClient, forgotPasswordEmail, isSendingForgotPassword,
                                showForgotPasswordDialog, context, successMessage, errorMessage
                            )
                        }
                    },
                    modifier = Modifier.testTag("forgot_password_send_button")
                ) { Text("Tuma") }
            },
            dismissButton = {
                TextButton(onClick = { showForgotPasswordDialog.value = false }) { Text("Ghairi") }
            }
        )
    }
}

/**
 * Binds a text field to a MutableState holder, so typing writes straight into the state the caller
 * reads. Only KeyboardType.Password masks the text. Every field is single-line and tagged for
 * tests.
 */
@Composable
private fun AuthField(
    state: MutableState<String>,
    label: String,
    tag: String,
    keyboardType: KeyboardType = KeyboardType.Text
) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (keyboardType == KeyboardType.Password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth().testTag(tag),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = TextPrimary,
            unfocusedTextColor = TextPrimary,
            focusedBorderColor = BrandNeonCyan,
            unfocusedBorderColor = BrandDarkCardBorder,
            focusedLabelColor = BrandNeonCyan,
            unfocusedLabelColor = TextSecondary
        )
    )
}

/**
 * Full-width submit button used by every mode. The fixed test tag is safe only because one mode's
 * branch is composed at a time.
 */
@Composable
private fun AuthSubmitButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth().testTag("auth_submit_button"),
        colors = ButtonDefaults.buttonColors(containerColor = BrandNeonCyan, contentColor = BrandDarkSurface)
    ) { Text(text, fontWeight = FontWeight.Bold) }
}
