/*
 * Receives calls from JavaScript in the player WebView and applies them to shared Compose state.
 * Each call is posted to the WebView's UI thread before any state is written. A detected stream
 * marks playback healthy, ends loading and records the URL. For ExoPlayer servers, the stream is
 * also fed into the native player.
 */
package com.example.ui.player

import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

import com.example.model.movie.MovieItem

class PlayerWebBridge(
    private val webView: WebView,
    private val isPlaybackHealthy: MutableState<Boolean>,
    private val isWebViewLoading: MutableState<Boolean>,
    private val activeServer: MovieServerOption,
    private val masterStreamUrl: MutableState<String?>,
    private val capturedStreamUrl: MutableState<String?>,
    private val activity: ComponentActivity,
    private val exoPlayer: ExoPlayer?,
    private val movie: MovieItem,
    private val webViewRef: MutableState<WebView?>,
    private val activeStreamUrl: MutableState<String?>,
    private val isBuffering: MutableState<Boolean>
) {
    @JavascriptInterface
    fun onPlaybackHealthy() {
        // JavaScript interface methods run on a WebView background thread, so the state writes are
        // posted to the UI thread.
        webView.post {
            isPlaybackHealthy.value = true
            isWebViewLoading.value = false
        }
    }

    @JavascriptInterface
    fun onStreamDetected(url: String?) {
        // A null or blank URL is ignored entirely, leaving the health and loading flags unchanged.
        if (!url.isNullOrBlank()) {
            webView.post {
                isPlaybackHealthy.value = true
                isWebViewLoading.value = false
                // Only the first .m3u8 URL becomes the master, while every later URL still
                // overwrites capturedStreamUrl. For example, a.m3u8 followed by b.mp4 leaves the
                // master as a.m3u8 and the captured URL as b.mp4.
                if (masterStreamUrl.value == null && url.contains(".m3u8", ignoreCase = true)) {
                    masterStreamUrl.value = url
                }
                capturedStreamUrl.value = url
                if (activeServer.engine == PlayerEngineType.EXOPLAYER) {
                    feedStreamToExo(
                        activity, activeServer, exoPlayer, movie, webViewRef, activeStreamUrl, isBuffering, url
                    )
                }
            }
        }
    }
}
