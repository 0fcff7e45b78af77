package com.example.ui.components

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

// Mirrors the player's playing state into the given state
internal class VideoPlayerListener(
    private val isPlaying: MutableState<Boolean>
) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // The parameter has the same name as the property, so "this." is needed to write the
        // property.
        this.isPlaying.value = isPlaying
    }
}
