package com.example.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

// Detaches the listener and releases the player when disposed
internal class VideoPlayerDisposeEffect(
    private val exoPlayer: ExoPlayer,
    private val listener: VideoPlayerListener
) : DisposableEffectResult {
    override fun dispose() {
        // The listener is detached before release, because a released player must not be used
        // again.
        exoPlayer.removeListener(listener)
        exoPlayer.release()
    }
}
