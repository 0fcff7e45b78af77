/*
 * Renders the poster card for one index of a search titles row, looking up the item's bookmark
 * state by its id and passing both callbacks through unchanged.
 */
package com.example.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.model.MediaItem
import com.example.ui.components.MediaPosterCard

class SearchTitlesRowBody(
    private val items: @JvmSuppressWildcards List<Any?>,
    private val isBookmarked: (@JvmSuppressWildcards Any?) -> Boolean,
    private val onWatchItem: (@JvmSuppressWildcards MediaItem) -> Unit,
    private val onBookmarkToggle: (@JvmSuppressWildcards MediaItem) -> Unit
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // Throws for an index outside the list, or for an element that is not a MediaItem.
        val item = items[index] as MediaItem
        MediaPosterCard(
            item = item,
            isBookmarked = isBookmarked(item.id),
            onWatchItem = onWatchItem,
            onBookmarkToggle = onBookmarkToggle
        )
    }
}
