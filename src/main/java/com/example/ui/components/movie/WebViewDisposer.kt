/*
 * Stops and destroys the WebView held in a state holder when a Compose DisposableEffect is
 * disposed.
 */
package com.example.ui.components.movie

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class WebViewDisposer(
    private val webViewRef: MutableState<WebView?>
) : DisposableEffectResult {
    override fun dispose() {
        // Teardown errors are ignored; a failed stopLoading skips destroy.
        try {
            webViewRef.value?.stopLoading()
            // The holder is not cleared, so it still references the destroyed view.
            webViewRef.value?.destroy()
        } catch (_: Exception) {}
    }
}
