/*
 * Cancels download ad WebView navigations to any scheme other than http or https.
 */
package com.example.ui.components.movie

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class DownloadAdWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: return false
        // Returning true drops the load, so an intent: or market: link is ignored, while http and
        // https pages load normally.
        return !url.startsWith("http://", ignoreCase = true) &&
               !url.startsWith("https://", ignoreCase = true)
    }
}
