/*
 * Renders one movie row for a lazy-list index. It looks up the item, reads its bookmark state by
 * id and wraps each callback as a no-argument action bound to that movie for MediaRowItem.
 */
package com.example.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.model.MediaItem
import com.example.ui.components.MediaRowItem

internal class MoviesDedicatedRowContent(
    private val items: List<MediaItem>,
    private val isBookmarked: (String) -> Boolean,
    private val onWatchMovie: (MediaItem) -> Unit,
    private val onBookmarkToggle: (MediaItem) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val movie = items[index]
        val bookmarked = isBookmarked(movie.id)
        // Keyed on both the callback and the movie, so one lambda instance is reused across
        // recompositions until either one changes.
        val watchAction = remember(onWatchMovie, movie) {
            { onWatchMovie(movie) }
        }
        val bookmarkAction = remember(onBookmarkToggle, movie) {
            { onBookmarkToggle(movie) }
        }
        MediaRowItem(
            item = movie,
            isBookmarked = bookmarked,
            onWatchClick = watchAction,
            onBookmarkToggle = bookmarkAction
        )
    }
}
