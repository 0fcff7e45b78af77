/*
 * Keeps the page's HTML5 fullscreen view and its callback in shared Compose state, so the UI can
 * show that view and switch into fullscreen mode. Requests from the page to open new windows are
 * refused.
 */
package com.example.ui.player

import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.compose.runtime.MutableState

class PlayerWebChromeClient(
    private val htmlFullscreenView: MutableState<View?>,
    private val customViewCallback: MutableState<WebChromeClient.CustomViewCallback?>,
    private val isFullscreen: MutableState<Boolean>
) : WebChromeClient() {

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        // While a custom view is already shown, a second request is dismissed at once through its
        // own callback, and the first view is kept.
        if (htmlFullscreenView.value != null) {
            callback?.onCustomViewHidden()
            return
        }
        htmlFullscreenView.value = view
        customViewCallback.value = callback
        isFullscreen.value = true
    }

    override fun onHideCustomView() {
        htmlFullscreenView.value = null
        isFullscreen.value = false
        // The stored callback is notified after the state has been cleared, and is then dropped so
        // it cannot be called twice.
        customViewCallback.value?.onCustomViewHidden()
        customViewCallback.value = null
    }

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        // Returning false tells WebView that no new window was created.
        return false
    }
}
