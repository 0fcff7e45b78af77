/*
 * Renders one completed-download row in a lazy list. It casts the entry at the given index to
 * MovieDownloadItem and wraps play, share, export and delete into action objects. It passes those
 * actions to CompletedDownloadCard.
 */
package com.example.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.data.download.MovieDownloadItem
import com.example.model.movie.MovieItem
import kotlinx.coroutines.CoroutineScope

internal class CompletedDownloadItemContent(
    private val items: List<Any?>,
    private val onPlayOffline: (MovieItem, String) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val shareDownloadItem: MutableState<MovieDownloadItem?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, and the entry there must be a MovieDownloadItem, or the
        // cast throws.
        val item = items[index] as MovieDownloadItem
        // Each remember is keyed on the item and the values its action captures, so the card keeps
        // receiving the same callback instances until one of those keys changes.
        val onPlay = remember(item, onPlayOffline) { PlayOfflineAction(item, onPlayOffline) }
        val onShare = remember(item) { ShareDownloadAction(item, shareDownloadItem) }
        val exportDownload = remember(coroutineScope, context, item) { ExportDownloadAction(coroutineScope, context, item) }
        val deleteDownload = remember(context, item) { DeleteDownloadAction(context, item) }

        CompletedDownloadCard(
            item = item,
            onPlay = onPlay,
            onShare = onShare,
            onSaveToPhone = exportDownload,
            onDelete = deleteDownload
        )
    }
}
