/*
 * When a VAST ad ends or fails, returns playback to the main content. It clears activeVastAd, sets
 * playWhenReady on exoPlayer, and runs JavaScript that unmutes and plays the WebView's first video
 * element. The shared adFinished flag lets this run at most once across both callbacks. Only a
 * normal end fires the complete tracking pixels.
 */
package com.example.ui.player

import android.webkit.WebView

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.example.data.ads.VastAdData
import com.example.data.ads.VastAdManager

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class VastAdPlayerListener(
    private val adFinished: Ref.BooleanRef,
    private val scope: CoroutineScope,
    private val exoPlayer: ExoPlayer,
    private val ad: VastAdData,
    private val activeVastAd: MutableState<VastAdData?>,
    private val webViewRef: MutableState<WebView?>
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        // The adFinished check stops completion pixels and the resume from repeating after an
        // earlier end or error.
        if (state == Player.STATE_ENDED && !adFinished.element) {
            adFinished.element = true
            // The pixels are launched on scope, so the state reset below does not wait for them.
            scope.launch { 
                VastAdManager.fireTrackingPixels(ad.completeTracking) 
            }
            activeVastAd.value = null
            exoPlayer.playWhenReady = true
            // Resume main video stream when ad section ends
            try {
                // Exceptions from the WebView call are swallowed, so the state already reset above
                // still stands.
                webViewRef.value?.evaluateJavascript("var v = document.querySelector('video'); if (v) { v.muted = false; v.play(); }", null)
            } catch (e: Exception) {}
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        if (!adFinished.element) {
            adFinished.element = true
            activeVastAd.value = null
            exoPlayer.playWhenReady = true
            // Resume main video stream on player error during ad playback
            try {
                webViewRef.value?.evaluateJavascript("var v = document.querySelector('video'); if (v) { v.muted = false; v.play(); }", null)
            } catch (e: Exception) {}
        }
    }
}
