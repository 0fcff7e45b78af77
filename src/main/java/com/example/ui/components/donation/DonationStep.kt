/*
 * Steps of the donation UI; the helpers set WAITING_PIN and SUCCESS.
 */
package com.example.ui.components.donation

internal enum class DonationStep {
    FORM,
    WAITING_PIN,
    SUCCESS
}
