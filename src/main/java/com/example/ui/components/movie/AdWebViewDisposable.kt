/*
 * Compose effect cleanup that, when disposed, stops and destroys whichever WebView the shared
 * state holds, ignoring any exception those calls throw.
 */
package com.example.ui.components.movie

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class AdWebViewDisposable(
    private val adWebViewRef: MutableState<WebView?>,
) : DisposableEffectResult {
    override fun dispose() {
        try {
            adWebViewRef.value?.stopLoading()
            adWebViewRef.value?.destroy()
        } catch (_: Exception) {}
    }
}
