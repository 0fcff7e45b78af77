package com.example.data.donation

/** The answer to a donation request: whether it was sent, what to tell the user, and its order id. */
data class DonationInitiateResult(
    val success: Boolean,
    val message: String,
    val orderId: String = ""
)
