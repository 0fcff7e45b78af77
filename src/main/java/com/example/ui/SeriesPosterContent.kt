/*
 * Renders a poster card for the series at a lazy-list index. It looks up the bookmark state by the
 * series id and passes the watch and bookmark callbacks through unchanged.
 */
package com.example.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.model.MediaItem
import com.example.ui.components.MediaPosterCard

class SeriesPosterContent(
    private val items: List<MediaItem>,
    private val isBookmarked: (String) -> Boolean,
    private val onWatchSeries: (MediaItem) -> Unit,
    private val onBookmarkToggle: (MediaItem) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // An index outside items throws here.
        val series = items[i]
        // Bookmark state is queried by id on every recomposition.
        MediaPosterCard(
            item = series,
            isBookmarked = isBookmarked(series.id),
            onWatchItem = onWatchSeries,
            onBookmarkToggle = onBookmarkToggle
        )
    }
}
