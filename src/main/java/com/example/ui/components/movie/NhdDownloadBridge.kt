/*
 * Exposes a JavaScript-callable method that passes a chosen download's URL, filename and quality
 * to a Kotlin callback.
 */
package com.example.ui.components.movie

import android.webkit.JavascriptInterface

class NhdDownloadBridge(private val onDownload: (String, String, String) -> Unit) {

    @JavascriptInterface
    fun onDirectDownloadSelected(url: String, filename: String, quality: String) {
        onDownload(url, filename, quality)
    }
}
