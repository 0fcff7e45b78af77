/*
 * Chrome client for the download ad WebView that refuses every request to open a new window.
 */
package com.example.ui.components.movie

import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView

class DownloadAdChromeClient : WebChromeClient() {
    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean = false
}
