/*
 * Carries a sign-in token and email, with an optional name defaulting to null.
 */
package com.example.data.api

data class AuthResult(
    val token: String,
    val email: String,
    val name: String? = null
)
