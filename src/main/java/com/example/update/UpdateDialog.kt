package com.example.update

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.data.api.AppVersionDto
import kotlinx.coroutines.launch

/**
 * Offers [info]'s version: its name and release notes, then downloads and installs the APK with
 * its progress shown. A mandatory update can't be put off.
 */
@Composable
fun UpdateDialog(info: AppVersionDto, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var progress by remember { mutableStateOf<Float?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = { if (!info.is_mandatory && progress == null) onDismiss() },
        title = { Text("Toleo jipya: ${info.version_name}") },
        text = {
            Column {
                Text(info.release_notes)
                progress?.let {
                    Spacer(Modifier.height(12.dp))
                    LinearProgressIndicator(progress = { it }, modifier = Modifier.fillMaxWidth())
                    Text("${(it * 100).toInt()}%")
                }
                error?.let { Text(it) }
            }
        },
        confirmButton = {
            TextButton(enabled = progress == null, onClick = {
                error = null
                progress = 0f
                scope.launch {
                    AutoUpdateManager.downloadAndInstallApk(
                        context,
                        info.download_url,
                        onProgress = { p, _, _ -> progress = p },
                        onError = { message ->
                            error = message
                            progress = null
                        }
                    )
                }
            }) { Text("Pakua Sasa") }
        },
        dismissButton = if (info.is_mandatory) null else {
            { TextButton(onClick = onDismiss) { Text("Baadaye") } }
        }
    )
}
