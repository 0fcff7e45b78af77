/*
 * Renders one entry of a lazy list as a QualityCard whose click handler is a DownloadStartAction
 * built from that entry's option, the movie and the caller's callbacks. The state holders for
 * series flag, season, episode, night mode, pending action and reward-dialog visibility are owned
 * by the caller and are passed on to the action as the same objects. Content is an extension on
 * LazyItemScope, so it can only be called from inside a lazy list item.
 */
package com.example.ui.components.movie

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.data.download.DownloadQualityOption
import com.example.model.movie.MovieItem

internal class QualityItemContent(
    private val items: List<DownloadQualityOption>,
    private val movie: MovieItem,
    private val initialStreamUrl: String,
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val onDownloadStarted: () -> Unit,
    private val isSeries: MutableState<Boolean>,
    private val season: MutableIntState,
    private val episode: MutableIntState,
    private val nightModeEnabled: MutableState<Boolean>,
    private val pendingDownloadAction: MutableState<(() -> Unit)?>,
    private val showRewardAdDialog: MutableState<Boolean>
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // index must lie within items; an out-of-range index throws IndexOutOfBoundsException.
        val opt = items[index]
        QualityCard(
            opt = opt,
            onClick = remember(movie, opt, initialStreamUrl, context, onDismiss, onDownloadStarted) {
                DownloadStartAction(
                    movie = movie,
                    opt = opt,
                    initialStreamUrl = initialStreamUrl,
                    context = context,
                    onDismiss = onDismiss,
                    onDownloadStarted = onDownloadStarted,
                    isSeriesState = isSeries,
                    seasonState = season,
                    episodeState = episode,
                    nightModeEnabledState = nightModeEnabled,
                    pendingDownloadActionState = pendingDownloadAction,
                    showRewardAdDialogState = showRewardAdDialog
                )
            }
        )
    }
}
