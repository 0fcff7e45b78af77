/*
 * Renders one movie poster for a lazy-list index. It looks up the item at that index, reads its
 * bookmark state by id through the supplied predicate and passes both callbacks unchanged to
 * MediaPosterCard.
 */
package com.example.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.model.MediaItem
import com.example.ui.components.MediaPosterCard

internal class MoviesDedicatedPosterContent(
    private val items: List<MediaItem>,
    private val isBookmarked: (String) -> Boolean,
    private val onWatchMovie: (MediaItem) -> Unit,
    private val onBookmarkToggle: (MediaItem) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val movie = items[index]
        MediaPosterCard(
            item = movie,
            isBookmarked = isBookmarked(movie.id),
            onWatchItem = onWatchMovie,
            onBookmarkToggle = onBookmarkToggle
        )
    }
}
