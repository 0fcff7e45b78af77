/*
 * Renders a row entry for the series at a lazy-list index. Each callback is wrapped together with
 * the series into a no-argument click handler. Remember is keyed on both the callback and the
 * series, so a handler is rebuilt only when either of them changes.
 */
package com.example.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.model.MediaItem
import com.example.ui.components.MediaRowItem

class SeriesRowContent(
    private val items: List<MediaItem>,
    private val isBookmarked: (String) -> Boolean,
    private val onWatchSeries: (MediaItem) -> Unit,
    private val onBookmarkToggle: (MediaItem) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // An index outside items throws here.
        val series = items[i]
        MediaRowItem(
            item = series,
            isBookmarked = isBookmarked(series.id),
            onWatchClick = remember(onWatchSeries, series) {
                // The wrapper captures this exact series, so a click reports the item that was
                // shown.
                WatchSeriesClick(onWatchSeries = onWatchSeries, series = series)
            },
            onBookmarkToggle = remember(onBookmarkToggle, series) {
                BookmarkToggleClick(onBookmarkToggle = onBookmarkToggle, series = series)
            }
        )
    }
}
