/*
 * Mirrors ExoPlayer playback states into Compose MutableState flags. Buffering sets isBuffering,
 * and ready or ended clears it. Ready also clears streamExtractionTimeout, and it pauses the
 * player whenever activeVastAd holds an ad. A playback error clears buffering and sets
 * streamExtractionTimeout.
 */
package com.example.ui.player

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.example.data.ads.VastAdData

internal class PlayerStateListener(
    private val exoPlayer: ExoPlayer,
    private val isBuffering: MutableState<Boolean>,
    private val streamExtractionTimeout: MutableState<Boolean>,
    private val activeVastAd: MutableState<VastAdData?>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> isBuffering.value = true
            Player.STATE_READY -> {
                isBuffering.value = false
                streamExtractionTimeout.value = false
                if (activeVastAd.value != null) {
                    // Playback is held paused while an ad is active, even though the stream is
                    // ready.
                    exoPlayer.playWhenReady = false
                }
            }
            Player.STATE_ENDED -> isBuffering.value = false
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        isBuffering.value = false
        // Any playback error sets the same flag that a stream-extraction timeout would.
        streamExtractionTimeout.value = true
    }
}
