/*
 * Gives the user a dialog to ask for a film and see their earlier requests. The request list is
 * read from MovieRequestsRepository when the dialog opens. After that it changes only when a
 * submit replaces it with the list addRequest returns. The title is checked only on click, which
 * either shows an error line or stores the request and clears the form.
 */
package com.example.ui.components.community

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.ui.theme.brandDarkSurface
import com.example.ui.theme.brandDarkSurfaceVariant
import com.example.ui.theme.brandLiveRed
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.glassBorder
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * "Omba Filamu": the user names a film to be added, with notes, and sees the requests made so far
 * with their date and status.
 */
@Composable
fun MovieRequestDialog(onDismiss: () -> Unit) {
    // remember has no key, so the stored requests are read once each time the dialog enters
    // composition.
    val context = LocalContext.current
    val requests = remember { mutableStateOf(MovieRequestsRepository.getRequests(context)) }
    val titleInput = remember { mutableStateOf("") }
    val notesInput = remember { mutableStateOf("") }
    // An empty string means no error; the error line is drawn only when the text is not blank.
    val errorText = remember { mutableStateOf("") }

    // Turning off the platform default width lets the Surface take 92% of the screen width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            shape = RoundedCornerShape(24.dp),
            color = brandDarkSurface,
            border = BorderStroke(1.dp, glassBorder),
            modifier = Modifier.fillMaxWidth(0.92f).testTag("movie_request_dialog")
        ) {
            // Scroll comes before padding, so the padding scrolls with the content. The request
            // list can grow past the screen height, which is why the column scrolls.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "Omba Filamu",
                        color = textPrimary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.ExtraBold,
                        modifier = Modifier.weight(1f)
                    )
                    IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, contentDescription = null, tint = textSecondary) }
                }
                Text(
                    text = "Taja filamu au tamthilia unayotaka tuiongeze kwenye TechBoy TV.",
                    color = textSecondary,
                    fontSize = 12.5.sp
                )
                // The title is single-line, and the notes field may wrap over several lines.
                OutlinedTextField(
                    value = titleInput.value,
                    onValueChange = { titleInput.value = it },
                    label = { Text("Jina la filamu", fontSize = 12.sp) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("request_title")
                )
                OutlinedTextField(
                    value = notesInput.value,
                    onValueChange = { notesInput.value = it },
                    label = { Text("Maelezo (mwaka, waigizaji, lugha...)", fontSize = 12.sp) },
                    modifier = Modifier.fillMaxWidth().testTag("request_notes")
                )
                if (errorText.value.isNotBlank()) {
                    Text(errorText.value, color = brandLiveRed, fontSize = 12.sp, modifier = Modifier.testTag("request_error"))
                }
                // Unlike the comment button, this one is always enabled. A whitespace-only title
                // such as "   " counts as blank and only sets the error.
                Button(
                    onClick = {
                        if (titleInput.value.isBlank()) {
                            errorText.value = "Andika jina la filamu kwanza."
                        } else {
                            // addRequest trims both texts, stores the entry as pending and returns
                            // the whole list newest first, which replaces the shown list. The form
                            // and error are cleared only on this path.
                            requests.value = MovieRequestsRepository.addRequest(context, titleInput.value, notesInput.value)
                            titleInput.value = ""
                            notesInput.value = ""
                            errorText.value = ""
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = brandNeonCyan, contentColor = Color.Black),
                    modifier = Modifier.fillMaxWidth().testTag("request_submit")
                ) { Text("Tuma Ombi", fontWeight = FontWeight.Bold) }

                Text("Maombi Yako", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // With no requests, this line is shown and the loop below draws nothing.
                if (requests.value.isEmpty()) {
                    Text("Bado hujaomba filamu yoyote.", color = textSecondary, fontSize = 12.sp)
                }
                requests.value.forEachIndexed { index, request ->
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = brandDarkSurfaceVariant,
                        modifier = Modifier.fillMaxWidth().testTag("request_item_$index")
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(request.title, color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                                // The status comes from the stored entry; new requests carry
                                // "Inasubiri".
                                Text(request.status, color = brandNeonCyan, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            }
                            // Blank notes are skipped, so a request without notes shows only its
                            // title, status and date.
                            if (request.notes.isNotBlank()) {
                                Text(request.notes, color = textSecondary, fontSize = 12.sp)
                            }
                            Text(request.dateStr, color = textSecondary, fontSize = 11.sp)
                        }
                    }
                }
            }
        }
    }
}
