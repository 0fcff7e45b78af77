/*
 * Hides the seek HUD by clearing its shared flag after a 1200 ms suspend; if the coroutine is
 * cancelled first, the flag stays true.
 */
package com.example.ui.player

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

class MoviePlayerSeekHudHider(
    private val showSeekHud: MutableState<Boolean>
) {
    suspend fun hide() {
        delay(1200)
        showSeekHud.value = false
    }
}
