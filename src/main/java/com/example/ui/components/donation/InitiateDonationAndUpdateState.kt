/*
 * Starts a donation with the entered phone, amount and name, then clears the submitting flag. On
 * success it stores the returned order id and message and moves to WAITING_PIN, where that order
 * id is later used for status checks. On failure it shows the returned message as the error
 * instead.
 */
package com.example.ui.components.donation

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.data.donation.SonicPesaDonationManager

internal suspend fun initiateDonationAndUpdateState(
    context: Context,
    numericAmount: Int,
    phoneInput: MutableState<String>,
    nameInput: MutableState<String>,
    isSubmitting: MutableState<Boolean>,
    activeOrderId: MutableState<String>,
    statusMessage: MutableState<String>,
    step: MutableState<DonationStep>,
    errorText: MutableState<String>
) {
    val result = SonicPesaDonationManager.initiateDonation(
        context,
        phoneInput.value,
        numericAmount,
        nameInput.value
    )
    // This is cleared before the branch so the flag resets on both success and failure.
    isSubmitting.value = false
    if (result.success) {
        activeOrderId.value = result.orderId
        statusMessage.value = result.message
        step.value = DonationStep.WAITING_PIN
    } else {
        errorText.value = result.message
    }
}
