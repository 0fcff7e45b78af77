/*
 * Renders the support dialog as one card whose body switches on a step state, with every field and
 * flag held in remembered state local to the dialog. Payment work runs on a composition-bound
 * scope through initiateDonationAndUpdateState and checkOrderStatusAndRecord. These calls get the
 * state holders themselves, so their writes to step, order id, message and error redraw the card.
 * The phone field drives the chosen network by prefix, and isSubmitting blocks a second submit and
 * an outside-tap dismissal while it is true.
 */
package com.example.ui.components.donation

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.R
import com.example.data.donation.SonicPesaDonationManager
import com.example.ui.theme.brandDarkSurface
import com.example.ui.theme.brandLiveRed
import com.example.ui.theme.glassBorder
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.launch

/**
 * One payment network a chip offers: id feeds the chip's test tag, brandColor tints the chip when
 * selected, and prefixes lists the 0-led three-digit starts that pick it from a typed number.
 */
private data class MobileMoneyNetwork(
    val id: String,
    val name: String,
    val subLabel: String,
    val logoRes: Int,
    val brandColor: Color,
    val prefixes: List<String>
)

/**
 * No prefix belongs to two networks and none starts another, so at most one network matches a
 * number; the first entry is the default selection.
 */
private val mobileMoneyNetworks = listOf(
    MobileMoneyNetwork("mpesa", "M-Pesa", "Vodacom", R.drawable.ic_mobile_money, Color(0xFFE60000), listOf("074", "075", "076")),
    MobileMoneyNetwork("tigopesa", "Tigo Pesa", "Yas / Tigo", R.drawable.ic_mobile_money, Color(0xFF0066CC), listOf("065", "067", "071", "077")),
    MobileMoneyNetwork("airtelmoney", "Airtel Money", "Airtel", R.drawable.ic_mobile_money, Color(0xFFED1C24), listOf("068", "069", "078")),
    MobileMoneyNetwork("halopesa", "HaloPesa", "Halotel", R.drawable.ic_mobile_money, Color(0xFFF58220), listOf("061", "062"))
)

/**
 * Asks the user to support the servers with mobile money: FORM (network, phone, amount, name)
 * sends the payment request, WAITING_PIN waits for the PIN on the phone and checks the order, and
 * SUCCESS thanks the new supporter.
 */
@Composable
fun ServerDonationDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    /**
     * The scope is bound to the composition, so when the dialog leaves, a running payment
     * coroutine is cancelled.
     */
    val scope = rememberCoroutineScope()
    val step = remember { mutableStateOf(DonationStep.FORM) }
    /**
     * Phone and name start from the saved values each time the dialog enters composition; remember
     * keeps edits only across recompositions.
     */
    val phoneInput = remember { mutableStateOf(SonicPesaDonationManager.getSavedPhone(context)) }
    val nameInput = remember { mutableStateOf(SonicPesaDonationManager.getSavedName(context)) }
    /**
     * The amount is held as digit text and parsed only on submit.
     */
    val amountInput = remember { mutableStateOf("1000") }
    val selectedNetwork = remember { mutableStateOf(mobileMoneyNetworks.first()) }
    val isSubmitting = remember { mutableStateOf(false) }
    val isChecking = remember { mutableStateOf(false) }
    /**
     * Passed to both payment calls and shown in WAITING_PIN; nothing in this composable writes it
     * directly.
     */
    val activeOrderId = remember { mutableStateOf("") }
    val statusMessage = remember { mutableStateOf("") }
    /**
     * One error slot is shared by the steps, and each button clears it before acting.
     */
    val errorText = remember { mutableStateOf("") }

    /**
     * An outside tap or back press is ignored while isSubmitting is true; turning off the platform
     * width lets the card set its own 92% width.
     */
    Dialog(
        onDismissRequest = { if (!isSubmitting.value) onDismiss() },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Surface(
            shape = RoundedCornerShape(24.dp),
            color = brandDarkSurface,
            border = BorderStroke(1.dp, glassBorder),
            modifier = Modifier.fillMaxWidth(0.92f).testTag("server_donation_dialog")
        ) {
            // Scrolling keeps the buttons reachable when the keyboard or a small screen cuts into
            // the form.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "Changia Seva za Techboy TV",
                        color = textPrimary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.ExtraBold,
                        modifier = Modifier.weight(1f)
                    )
                    // The close icon calls onDismiss at any step.
                    IconButton(onClick = onDismiss, content = ComposableSingletonsServerDonationDialog.closeIcon)
                }
                // Only the step chooses the body; the other steps' state stays in memory, so going
                // back to FORM shows the earlier inputs.
                when (step.value) {
                    DonationStep.FORM -> {
                        Text(
                            text = "Seva zetu za filamu na TV hulipiwa kila mwezi. Mchango wako mdogo kwa simu unatusaidia kuziweka hewani.",
                            color = textSecondary,
                            fontSize = 12.5.sp
                        )
                        Surface(
                            shape = RoundedCornerShape(14.dp),
                            color = Color(0xFFFBBF24).copy(alpha = 0.12f),
                            border = BorderStroke(1.dp, Color(0xFFFBBF24).copy(alpha = 0.5f)),
                            content = ComposableSingletonsServerDonationDialog.vipRewardBanner
                        )
                        // chunked(2) splits the four networks into two rows, and weight(1f) gives
                        // each chip half a row; an odd last chip would fill its row alone.
                        mobileMoneyNetworks.chunked(2).forEach { pair ->
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Data class equality compares all fields, and the entries differ
                                // by id, so exactly one chip shows as selected.
                                pair.forEach { network ->
                                    NetworkChip(
                                        network = network,
                                        selected = network == selectedNetwork.value,
                                        onClick = { selectedNetwork.value = network },
                                        modifier = Modifier.weight(1f)
                                    )
                                }
                            }
                        }
                        // Example: if normalizePhone yields 255712345678, removing 255 and adding
                        // 0 gives 0712345678, whose 071 selects Tigo Pesa. A number matching no
                        // prefix keeps the current network, and a chip tap overrides it until the
                        // next edit.
                        OutlinedTextField(
                            value = phoneInput.value,
                            onValueChange = { input ->
                                phoneInput.value = input
                                // The network follows the number's prefix once it names one.
                                val local = "0" + SonicPesaDonationManager.normalizePhone(input).removePrefix("255")
                                mobileMoneyNetworks.firstOrNull { net -> net.prefixes.any { local.startsWith(it) } }
                                    ?.let { selectedNetwork.value = it }
                            },
                            label = { Text("Namba ya ${selectedNetwork.value.name}", fontSize = 12.sp) },
                            placeholder = ComposableSingletonsServerDonationDialog.phonePlaceholder,
                            isError = phoneInput.value.isNotBlank() && !SonicPesaDonationManager.isValidTzPhone(phoneInput.value),
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                            modifier = Modifier.fillMaxWidth().testTag("donation_phone")
                        )
                        // Dropping non-digits keeps the text parseable; an empty field, or a
                        // number too large for Int, parses to 0 on submit.
                        OutlinedTextField(
                            value = amountInput.value,
                            onValueChange = { amountInput.value = it.filter { c -> c.isDigit() } },
                            label = ComposableSingletonsServerDonationDialog.amountLabel,
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            modifier = Modifier.fillMaxWidth().testTag("donation_amount")
                        )
                        // The name is free text, passed on unchanged together with the phone state
                        // to the initiate call.
                        OutlinedTextField(
                            value = nameInput.value,
                            onValueChange = { nameInput.value = it },
                            label = ComposableSingletonsServerDonationDialog.nameLabel,
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth().testTag("donation_name")
                        )
                        // Form errors show in red, while the same slot in WAITING_PIN uses amber.
                        if (errorText.value.isNotBlank()) {
                            Text(errorText.value, color = brandLiveRed, fontSize = 12.sp, modifier = Modifier.testTag("donation_error"))
                        }
                        // isSubmitting is set before launch, so the button disables at once and a
                        // double tap cannot start two requests. Nothing in this block clears it;
                        // only the initiate call, which gets the same state object, can.
                        Button(
                            onClick = {
                                errorText.value = ""
                                isSubmitting.value = true
                                val numericAmount = amountInput.value.toIntOrNull() ?: 0
                                scope.launch {
                                    // Example: amount text "2500" becomes 2500, while "" or
                                    // "99999999999" becomes 0 and is still passed on.
                                    initiateDonationAndUpdateState(
                                        context, numericAmount, phoneInput, nameInput, isSubmitting,
                                        activeOrderId, statusMessage, step, errorText
                                    )
                                }
                            },
                            enabled = !isSubmitting.value,
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEC4899)),
                            modifier = Modifier.fillMaxWidth().testTag("donation_submit"),
                            content = ComposableSingletonsServerDonationDialog.donateButtonContent
                        )
                        TextButton(
                            onClick = onDismiss,
                            modifier = Modifier.fillMaxWidth(),
                            content = ComposableSingletonsServerDonationDialog.laterButtonContent
                        )
                    }
                    // Reached only through a step change made inside the initiate call, since
                    // nothing in this composable sets WAITING_PIN.
                    DonationStep.WAITING_PIN -> {
                        Text(statusMessage.value, color = textPrimary, fontSize = 13.sp)
                        // This is the same order id the check button hands to
                        // checkOrderStatusAndRecord.
                        Text(
                            text = "Namba ya oda: ${activeOrderId.value}",
                            color = textSecondary,
                            fontSize = 12.sp,
                            modifier = Modifier.testTag("donation_order_id")
                        )
                        // The network named is the current selection, so it matches the chip last
                        // chosen on the form.
                        Text(
                            text = "Weka PIN ya ${selectedNetwork.value.name} kwenye simu yako, kisha bofya \"Nimeshaweka PIN\".",
                            color = textSecondary,
                            fontSize = 12.sp
                        )
                        if (errorText.value.isNotBlank()) {
                            Text(errorText.value, color = Color(0xFFFBBF24), fontSize = 12.sp, modifier = Modifier.testTag("donation_error"))
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Going back to FORM keeps the inputs and activeOrderId; submitting
                            // again calls the initiate step once more.
                            OutlinedButton(
                                onClick = {
                                    errorText.value = ""
                                    step.value = DonationStep.FORM
                                },
                                modifier = Modifier.weight(1f),
                                content = ComposableSingletonsServerDonationDialog.changeNumberLabel
                            )
                            // isChecking disables this button until the check returns.
                            Button(
                                onClick = {
                                    errorText.value = ""
                                    isChecking.value = true
                                    scope.launch {
                                        // Only this call can move step on from here; it gets
                                        // activeOrderId, amountInput and step, so it reads the
                                        // order and the amount itself.
                                        checkOrderStatusAndRecord(context, activeOrderId, amountInput, step)
                                        isChecking.value = false
                                        // If step is still WAITING_PIN after the check, the
                                        // payment counts as not yet complete, and a hint to enter
                                        // the PIN and tap again appears.
                                        if (step.value == DonationStep.WAITING_PIN) {
                                            errorText.value = "Malipo bado hayajakamilika. Weka PIN kwenye simu yako kisha bofya tena."
                                        }
                                    }
                                },
                                enabled = !isChecking.value,
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEC4899)),
                                modifier = Modifier.weight(1f).testTag("donation_check_pin"),
                                content = ComposableSingletonsServerDonationDialog.pinEnteredLabel
                            )
                        }
                    }
                    // Reached only when checkOrderStatusAndRecord sets it; the thanks names the
                    // user a VIP supporter.
                    DonationStep.SUCCESS -> {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Filled.Star, contentDescription = null, tint = Color(0xFFFBBF24), modifier = Modifier.size(28.dp))
                            Spacer(Modifier.width(10.dp))
                            Text(
                                text = "Asante sana! Mchango wako umepokelewa. Sasa wewe ni VIP Mdau.",
                                color = textPrimary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.testTag("donation_success")
                            )
                        }
                        // Done only dismisses, and the dialog keeps no state past its composition.
                        Button(
                            onClick = onDismiss,
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFBBF24)),
                            modifier = Modifier.fillMaxWidth(),
                            content = ComposableSingletonsServerDonationDialog.doneButtonContent
                        )
                    }
                }
            }
        }
    }
}

/**
 * The whole chip surface is clickable, and its tint and border follow selected.
 */
@Composable
private fun NetworkChip(network: MobileMoneyNetwork, selected: Boolean, onClick: () -> Unit, modifier: Modifier) {
    // Unselected chips are transparent with the shared glass border, so only the selected one
    // shows its brand color.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(12.dp),
        color = if (selected) network.brandColor.copy(alpha = 0.18f) else Color.Transparent,
        border = BorderStroke(1.dp, if (selected) network.brandColor else glassBorder),
        modifier = modifier.testTag("donation_network_${network.id}")
    ) {
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The logo is decorative, so it has no content description.
            Image(painter = painterResource(network.logoRes), contentDescription = null, modifier = Modifier.size(22.dp))
            Spacer(Modifier.width(6.dp))
            // The network name sits above the operator sub-label, and only the name dims when
            // unselected.
            Column {
                Text(network.name, color = if (selected) textPrimary else textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Text(network.subLabel, color = textSecondary, fontSize = 10.sp)
            }
        }
    }
}
