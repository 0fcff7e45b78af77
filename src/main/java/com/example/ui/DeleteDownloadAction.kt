/*
 * Click handler that cancels or deletes one download through MovieDownloadManager, using the
 * item's id captured at construction.
 */
package com.example.ui

import android.content.Context
import com.example.data.download.MovieDownloadItem
import com.example.data.download.MovieDownloadManager

internal class DeleteDownloadAction(private val context: Context, private val item: MovieDownloadItem) :
    () -> Unit {
    override fun invoke() {
        MovieDownloadManager.cancelOrDeleteDownload(context, item.id)
    }
}
