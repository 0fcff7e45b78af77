/*
 * Chrome client for the portal WebView that refuses every request to open a new window.
 */
package com.example.ui.components.movie

import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView

class PortalChromeClient : WebChromeClient() {
    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean = false
}
