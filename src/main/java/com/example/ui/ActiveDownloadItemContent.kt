/*
 * Renders one active download in a lazy list as an ActiveDownloadCard, wiring its pause, resume
 * and cancel buttons to MovieDownloadManager calls keyed by the item's id.
 */
package com.example.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.data.download.MovieDownloadItem
import com.example.data.download.MovieDownloadManager

class ActiveDownloadItemContent(
    private val items: List<MovieDownloadItem>,
    private val context: Context
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // index must lie within items, or this lookup throws.
        val item = items[index]
        ActiveDownloadCard(
            item = item,
            onPause = { MovieDownloadManager.pauseDownload(context, item.id) },
            onResume = { MovieDownloadManager.resumeDownload(context, item.id) },
            onCancel = { MovieDownloadManager.cancelOrDeleteDownload(context, item.id) }
        )
    }
}
