/*
 * Builds the Settings tab as one scrolling column of titled sections whose rows all share the
 * SettingsRow layout, followed by the language dialog, the Downloads PIN dialog and the update
 * dialog. Row taps only flip remembered flags, write a preference or start a coroutine. Each
 * dialog is composed only while its flag, or manualUpdateInfo, is set, and closing it clears that
 * value. The cache size and the update check run in coroutines and write into mutable state
 * holders that the rows read on the next recomposition.
 */
package com.example.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.BuildConfig
import com.example.data.api.AppVersionDto
import com.example.ui.components.AppLocaleManager
import com.example.ui.components.community.DownloadsPinVaultManager
import com.example.ui.i18n.AppStrings
import com.example.ui.movie.checkForAppUpdate
import com.example.ui.movie.clearCacheAndReport
import com.example.ui.movie.computeCacheSize
import com.example.ui.theme.BrandDarkSurfaceVariant
import com.example.ui.theme.BrandLiveRed
import com.example.ui.theme.BrandNeonCyan
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import com.example.update.UpdateDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Settings tab: the app's language, new-release notifications, the Downloads PIN, the cache
 * and the check for a newer version of the app.
 */
@Composable
internal fun MovieSettingsTab() {
    val strings = AppStrings.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The switch the notifications worker reads (techboy_app_settings), on unless turned off.
    val appPrefs = remember { context.getSharedPreferences("techboy_app_settings", Context.MODE_PRIVATE) }
    // Read once, when the tab first composes, with a default of true. After that the row's tap
    // flips this state and writes it back, so the switch follows local state rather than
    // re-reading the preference.
    var newMovieNotifications by remember { mutableStateOf(appPrefs.getBoolean("new_movie_notifications", true)) }
    // Seeded from the vault manager and refreshed from it after each accepted PIN submit, not
    // flipped locally.
    var pinEnabled by remember { mutableStateOf(DownloadsPinVaultManager.isPinEnabled(context)) }
    var showLanguageDialog by remember { mutableStateOf(false) }
    var showPinDialog by remember { mutableStateOf(false) }
    // "…" is only the placeholder until the LaunchedEffect below replaces it with the computed
    // size.
    val cacheSizeStr = remember { mutableStateOf("…") }
    // Non-null while an update found by the manual check waits to be shown; it drives UpdateDialog
    // at the end.
    val manualUpdateInfo = remember { mutableStateOf<AppVersionDto?>(null) }
    // Guards the check row against starting a second check while one is running.
    val isCheckingUpdates = remember { mutableStateOf(false) }

    // Keyed on Unit, so the size is computed once per entry into composition, off the main thread,
    // and assigned back on the effect's own context.
    LaunchedEffect(Unit) { cacheSizeStr.value = withContext(Dispatchers.IO) { computeCacheSize(context) } }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = FloatingButtonsClearance).testTag("settings_tab")) {
        Text(strings.settingsTitle, color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)

        SettingsSection(strings.appLanguage)
        // Looks up the language whose code matches the current one; when none matches, the row's
        // subtitle falls back to an empty string.
        val language = AppStrings.supportedLanguages.firstOrNull { it.code == AppStrings.currentCode }
        SettingsRow(strings.changeLanguageBtn, language?.let { "${it.flag} ${it.nativeName}" } ?: "", "settings_language") {
            showLanguageDialog = true
        }

        SettingsSection(strings.notificationsTitle)
        // The Switch is given onCheckedChange = null, so it takes no touches of its own and the
        // whole row's click is the one place the setting changes.
        SettingsRow("Arifa za Filamu Mpya", "Pata taarifa filamu na series mpya zinapotoka", "settings_notifications", trailing = {
            Switch(checked = newMovieNotifications, onCheckedChange = null)
        }) {
            newMovieNotifications = !newMovieNotifications
            // Writes the value just flipped above, so the stored preference and the switch agree;
            // apply() persists it asynchronously.
            appPrefs.edit().putBoolean("new_movie_notifications", newMovieNotifications).apply()
        }

        SettingsSection(strings.downloadsSection)
        // Tapping the row never toggles the lock directly; it opens the PIN dialog, and the switch
        // changes only after a submit is accepted.
        SettingsRow(
            "PIN ya Vipakuliwa",
            if (pinEnabled) "PIN inaulizwa kabla ya kufungua Vipakuliwa" else "Funga Vipakuliwa kwa PIN",
            "settings_downloads_pin",
            trailing = { Switch(checked = pinEnabled, onCheckedChange = null) }
        ) { showPinDialog = true }

        SettingsSection(strings.storageAndCache)
        SettingsRow(strings.clearCache, "${strings.cacheCurrentSize} ${cacheSizeStr.value}", "settings_clear_cache") {
            // Runs on the IO dispatcher and is handed the same state holder the subtitle reads, so
            // the subtitle changes as soon as that holder is written.
            scope.launch(Dispatchers.IO) { clearCacheAndReport(context, strings, cacheSizeStr) }
        }

        SettingsSection(strings.appInfoUpdates)
        SettingsRow(
            strings.checkForUpdates,
            if (isCheckingUpdates.value) strings.checkingForUpdates else strings.checkForUpdatesDesc,
            "settings_check_update"
        ) {
            // The flag is raised before the coroutine starts, so a second tap during a check does
            // nothing; the flag and manualUpdateInfo are both handed to checkForAppUpdate, and
            // this composable does not lower the flag itself.
            if (!isCheckingUpdates.value) {
                isCheckingUpdates.value = true
                scope.launch { checkForAppUpdate(context, strings, manualUpdateInfo, isCheckingUpdates) }
            }
        }
        // Shows BuildConfig.VERSION_CODE, the integer build code, not the version name.
        Text("${strings.appVersion}: ${BuildConfig.VERSION_CODE}", color = TextSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
    }

    if (showLanguageDialog) {
        AlertDialog(
            onDismissRequest = { showLanguageDialog = false },
            title = { Text(strings.choosePreferredLanguage) },
            text = {
                Column {
                    // The entry whose code equals AppStrings.currentCode is drawn in the accent
                    // colour; tapping any entry saves it and closes the dialog in the same click.
                    AppStrings.supportedLanguages.forEach { lang ->
                        Text(
                            "${lang.flag}  ${lang.nativeName}",
                            color = if (lang.code == AppStrings.currentCode) BrandNeonCyan else TextPrimary,
                            modifier = Modifier.fillMaxWidth().clickable {
                                AppLocaleManager.saveLanguage(context, lang.code)
                                showLanguageDialog = false
                            }.padding(vertical = 10.dp).testTag("language_${lang.code}")
                        )
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showLanguageDialog = false }) { Text(strings.closeBtn) } }
        )
    }
    if (showPinDialog) {
        // A new PIN turns the lock on; turning it off asks for the PIN that is set.
        DownloadsPinDialog(
            title = if (pinEnabled) "Weka PIN kuzima kufuli" else "Weka PIN Mpya",
            onDismiss = { showPinDialog = false },
            onSubmit = { pin ->
                val accepted = if (pinEnabled) {
                    // `also` keeps verifyPin's result as `accepted` and disables the lock only
                    // when that result is true, so a wrong PIN leaves the lock on and the dialog
                    // open.
                    DownloadsPinVaultManager.verifyPin(context, pin).also { if (it) DownloadsPinVaultManager.disablePin(context) }
                } else {
                    // Setting a new PIN is always treated as accepted.
                    DownloadsPinVaultManager.setPin(context, pin)
                    true
                }
                if (accepted) {
                    // Re-reads the enabled state from the manager instead of negating pinEnabled,
                    // so the switch shows whatever the manager now reports.
                    pinEnabled = DownloadsPinVaultManager.isPinEnabled(context)
                    showPinDialog = false
                }
                accepted
            }
        )
    }
    // The dialog stays while the holder is non-null; its dismiss callback clears the holder, which
    // removes the dialog on the next recomposition.
    manualUpdateInfo.value?.let { info ->
        UpdateDialog(info) { manualUpdateInfo.value = null }
    }
}

/** Asks for the Downloads PIN; [onSubmit] says whether it was accepted, a refused one is told. */
@Composable
internal fun DownloadsPinDialog(title: String, onDismiss: () -> Unit, onSubmit: (String) -> Boolean) {
    // Remembered inside the dialog, which leaves composition whenever showPinDialog is false, so
    // every opening starts with an empty field and no error.
    var pin by remember { mutableStateOf("") }
    var refused by remember { mutableStateOf(false) }
    // Confirm stores the negation of onSubmit's answer in `refused`. An accepted PIN lets the
    // caller close the dialog; a refused one keeps the typed PIN and shows the error line.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                OutlinedTextField(
                    value = pin,
                    onValueChange = { pin = it },
                    label = { Text("PIN") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.fillMaxWidth().testTag("pin_field")
                )
                // Once set, the error stays visible while the user edits the field, until the next
                // confirm.
                if (refused) Text("PIN si sahihi", color = BrandLiveRed, fontSize = 12.sp, modifier = Modifier.testTag("pin_error"))
            }
        },
        confirmButton = {
            TextButton(onClick = { refused = !onSubmit(pin) }, modifier = Modifier.testTag("pin_submit")) { Text("Thibitisha") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(AppStrings.current.cancelBtn) } }
    )
}

/**
 * A section heading: 18dp of space above it, then the title in the accent colour.
 */
@Composable
private fun SettingsSection(title: String) {
    Spacer(Modifier.height(18.dp))
    Text(title, color = BrandNeonCyan, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 6.dp))
}

/**
 * One full-width clickable card: the title and subtitle take all the width left after the optional
 * trailing content. The subtitle carries the tag plus "_desc", so tests can read it apart from the
 * row.
 */
@Composable
private fun SettingsRow(
    title: String,
    subtitle: String,
    tag: String,
    trailing: @Composable () -> Unit = {},
    onClick: () -> Unit
) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(12.dp),
        color = BrandDarkSurfaceVariant,
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp).testTag(tag)
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Text(subtitle, color = TextSecondary, fontSize = 12.sp, modifier = Modifier.testTag("${tag}_desc"))
            }
            trailing()
        }
    }
}
