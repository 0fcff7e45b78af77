/*
 * Hides the volume HUD by clearing its shared flag after a 1200 ms suspend; if the coroutine is
 * cancelled first, the flag stays true.
 */
package com.example.ui.player

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

class MoviePlayerVolumeHudHider(
    private val showVolumeHud: MutableState<Boolean>
) {
    suspend fun hide() {
        delay(1200)
        showVolumeHud.value = false
    }
}
