/*
 * Defines the three authentication modes: sign-in, sign-up and OTP login.
 */
package com.example.ui.auth

enum class AuthMode {
    SIGN_IN,
    SIGN_UP,
    OTP_LOGIN
}
