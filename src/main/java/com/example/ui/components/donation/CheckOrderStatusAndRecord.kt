/*
 * Asks the donation manager for the status of the order in activeOrderId. Only when the status is
 * SUCCESS does it record the entered amount and move the flow to the success step.
 */
package com.example.ui.components.donation

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.data.donation.SonicPesaDonationManager

internal suspend fun checkOrderStatusAndRecord(
    context: Context,
    activeOrderId: MutableState<String>,
    amountInput: MutableState<String>,
    step: MutableState<DonationStep>
) {
    val status = SonicPesaDonationManager.checkOrderStatus(context, activeOrderId.value)
    // Any other status leaves every state value unchanged, so the caller can check again later.
    if (status == "SUCCESS") {
        // Falls back to 1000 when the entered amount contains no usable digits
        val paidAmount = amountInput.value.filter { it.isDigit() }.toIntOrNull() ?: 1000
        SonicPesaDonationManager.recordSuccessfulDonation(context, paidAmount)
        step.value = DonationStep.SUCCESS
    }
}
