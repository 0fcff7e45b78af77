/*
 * Shows a dialog that pairs a hotspot with the system share sheet. The permission prompt fires
 * once when the dialog opens, and its result callback hands control to HotspotAutoHelper, which
 * reports the Wi-Fi name and password back into state. The dialog then shows them with a copy
 * button. Completed downloads are read live from MovieDownloadManager's flow and listed as radio
 * rows. The chosen item goes to shareDownloadFile. Leaving composition always calls
 * closeLocalOnlyHotspot, however the dialog is closed.
 */
package com.example.ui.components.share

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.data.download.DownloadStatus
import com.example.data.download.MovieDownloadItem
import com.example.data.download.MovieDownloadManager
import com.example.ui.shareDownloadFile
import com.example.ui.theme.brandDarkSurface
import com.example.ui.theme.brandElectricPurple
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.glassBorder
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * Sends a finished download to a phone nearby without data: the local-only hotspot is started
 * (or its settings opened) for the two phones to meet on, and the file goes to the system's share
 * sheet (Quick Share, Xender, WhatsApp...). A download's share action opens it with [initialItem];
 * the main screen's "Tuma" button with none, and the user picks one of the finished downloads.
 */
@Composable
fun WifiDirectMovieShareDialog(initialItem: MovieDownloadItem?, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // The init call sits inside remember, so it runs once while this dialog stays in composition,
    // not on every recomposition.
    remember { MovieDownloadManager.init(context) }
    val downloads by MovieDownloadManager.downloads.collectAsState()
    // This list is rebuilt on each recomposition from the latest flow value, so a download that
    // finishes while the dialog is open appears without reopening it.
    val completed = downloads.filter { it.status == DownloadStatus.COMPLETED }
    // This is computed once. If initialItem is null and no download has completed on the first
    // frame, selected stays null until the user taps a row. It does not follow later changes to
    // the list.
    var selected by remember { mutableStateOf(initialItem ?: completed.firstOrNull()) }
    // Stays null until the helper's callback reports a network, which keeps the Wi-Fi info row
    // hidden.
    var hotspotSsid by remember { mutableStateOf<String?>(null) }
    var hotspotPassword by remember { mutableStateOf<String?>(null) }

    // startLocalOnlyHotspot needs these at run time; refused, the helper opens the settings instead.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // The permission result map is ignored, so the helper is called whether the permissions
        // were granted or refused.
        HotspotAutoHelper.openOrEnableHotspot(context) { ssid, password ->
            hotspotSsid = ssid
            hotspotPassword = password
        }
    }
    // The Unit key makes the permission prompt launch once per opening of the dialog, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        // On Android 13 and later, hotspot access is gated by NEARBY_WIFI_DEVICES. Older versions
        // require fine location instead.
        permissionLauncher.launch(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.NEARBY_WIFI_DEVICES)
            else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        )
    }
    // Tied to the dialog's lifetime, so the hotspot is closed on dismiss, on the close buttons, or
    // when the caller drops the dialog.
    DisposableEffect(Unit) {
        onDispose { HotspotAutoHelper.closeLocalOnlyHotspot() }
    }

    // The platform default width is turned off so the Surface's 0.92 fraction of screen width
    // takes effect.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            shape = RoundedCornerShape(24.dp),
            color = brandDarkSurface,
            border = BorderStroke(1.dp, glassBorder),
            modifier = Modifier.fillMaxWidth(0.92f).testTag("share_dialog")
        ) {
            // Every completed download is emitted eagerly by forEach, so this scroll keeps a long
            // list reachable inside the dialog.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "Tuma Filamu Bila Bando",
                        color = textPrimary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.ExtraBold,
                        modifier = Modifier.weight(1f)
                    )
                    IconButton(onClick = onDismiss, modifier = Modifier.testTag("share_dialog_close"), content = closeIcon)
                }
                Text(
                    text = "Mwenzako aunganishe simu yake kwenye Hotspot yako, kisha tuma filamu kwa Quick Share, Xender au WhatsApp.",
                    color = textSecondary,
                    fontSize = 12.5.sp
                )
                // The password may be absent even when a Wi-Fi name is known. In that case a dash
                // is shown.
                if (hotspotSsid != null) {
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.testTag("share_hotspot_info")) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text("Wi-Fi: $hotspotSsid", color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            Text("Nenosiri: ${hotspotPassword ?: "-"}", color = textSecondary, fontSize = 12.sp)
                        }
                        // The copied text uses the same two lines and the same dash fallback as
                        // the labels above it.
                        IconButton(
                            onClick = { copyHotspotDetails(context, "Wi-Fi: $hotspotSsid\nNenosiri: ${hotspotPassword ?: "-"}") },
                            modifier = Modifier.testTag("share_hotspot_copy"),
                            content = copyIcon
                        )
                    }
                }
                // Always shown, so the user can still open tethering settings by hand if the
                // automatic path gave no network.
                Surface(
                    onClick = { HotspotAutoHelper.openTetheringSettings(context) },
                    shape = RoundedCornerShape(10.dp),
                    color = brandNeonCyan.copy(alpha = 0.1f),
                    modifier = Modifier.testTag("share_hotspot_settings"),
                    content = openHotspotSettingsLabel
                )
                if (completed.isEmpty()) {
                    Text("Hakuna filamu iliyokamilika kupakuliwa bado.", color = textSecondary, fontSize = 12.sp)
                }
                // Rows match on id rather than on object identity, so a new flow emission with
                // fresh item objects keeps the same row selected.
                completed.forEach { item ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth()
                            .selectable(selected = item.id == selected?.id, onClick = { selected = item })
                            .testTag("share_file_${item.id}")
                    ) {
                        // The onClick is null because the whole Row's selectable handles taps.
                        // Adding a handler here would give the radio a second, separate click
                        // target.
                        RadioButton(
                            selected = item.id == selected?.id,
                            onClick = null,
                            colors = RadioButtonDefaults.colors(selectedColor = brandNeonCyan)
                        )
                        Text(
                            "${item.title} • ${item.quality}",
                            color = textPrimary,
                            fontSize = 13.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                // Disabled while nothing is selected. The let still guards the call if selected
                // becomes null.
                Button(
                    onClick = { selected?.let { shareDownloadFile(context, it) } },
                    enabled = selected != null,
                    colors = ButtonDefaults.buttonColors(containerColor = brandElectricPurple),
                    modifier = Modifier.fillMaxWidth().testTag("share_send"),
                    content = shareButtonContent
                )
                TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth(), content = closeButtonContent)
            }
        }
    }
}

/**
 * Puts the text on the clipboard as plain text labelled "Hotspot", replacing whatever was there,
 * and confirms with a short toast.
 */
private fun copyHotspotDetails(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("Hotspot", text))
    Toast.makeText(context, "Imenakiliwa", Toast.LENGTH_SHORT).show()
}
