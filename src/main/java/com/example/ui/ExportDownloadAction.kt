/*
 * Click handler that exports a download to device storage in a coroutine on the given scope, then
 * toasts the result.
 */
package com.example.ui

import android.content.Context
import android.widget.Toast
import com.example.data.download.MovieDownloadItem
import com.example.data.download.MovieDownloadManager
import com.example.data.download.exportToDeviceStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ExportDownloadAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val item: MovieDownloadItem
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            val result = MovieDownloadManager.exportToDeviceStorage(context, item.id)
            // Toast text is the success value, else the failure's message, else the literal
            // "Error".
            val msg = result.getOrNull() ?: result.exceptionOrNull()?.message ?: "Error"
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }
    }
}
