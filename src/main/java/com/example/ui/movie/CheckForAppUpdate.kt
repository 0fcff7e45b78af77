/*
 * Asks AutoUpdateManager for a release and either hands it to the caller through manualUpdateInfo
 * or shows a toast saying this build is current. Any failure other than cancellation shows the
 * internet-check message instead.
 */
package com.example.ui.movie

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.BuildConfig
import com.example.data.api.AppVersionDto
import com.example.ui.i18n.LocalizedAppStrings
import com.example.update.AutoUpdateManager
import kotlinx.coroutines.CancellationException

internal suspend fun checkForAppUpdate(
    context: Context,
    strings: LocalizedAppStrings,
    manualUpdateInfo: MutableState<AppVersionDto?>,
    isCheckingUpdates: MutableState<Boolean>
) {
    try {
        val update = AutoUpdateManager.checkForUpdate(context)
        // Only offer versions newer than this build (BuildConfig.VERSION_CODE)
        if (update != null && update.latest_version_code > BuildConfig.VERSION_CODE) {
            manualUpdateInfo.value = update
        } else {
            Toast.makeText(context, "Unatumia toleo jipya zaidi: TechBoy TV v1.${BuildConfig.VERSION_CODE} \u2713", Toast.LENGTH_SHORT).show()
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the calling coroutine stops without showing the network
        // toast.
        throw e
    } catch (e: Exception) {
        Toast.makeText(context, strings.pleaseCheckInternet, Toast.LENGTH_SHORT).show()
    } finally {
        // Runs on every exit path, so the checking flag is cleared even after a failure or
        // cancellation.
        isCheckingUpdates.value = false
    }
}
