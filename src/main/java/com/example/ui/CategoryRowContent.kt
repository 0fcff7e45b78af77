/*
 * Renders one media row inside a lazy list item. It looks up the MediaItem at index and passes its
 * bookmark state and per-item callbacks to MediaRowItem. isBookmarked is called with the item's id
 * each time the row composes.
 */
package com.example.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.model.MediaItem
import com.example.ui.components.MediaRowItem

class CategoryRowContent(
    private val items: List<MediaItem>,
    private val isBookmarked: (String) -> Boolean,
    private val onWatchItem: (MediaItem) -> Unit,
    private val onBookmarkToggle: (MediaItem) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        val bookmarked = isBookmarked(item.id)
        // Both callbacks are remembered per handler and item, so each keeps one instance across
        // recompositions until the item or handler changes.
        val watchLambda = remember(onWatchItem, item) { { onWatchItem(item) } }
        val bookmarkLambda = remember(onBookmarkToggle, item) { { onBookmarkToggle(item) } }
        MediaRowItem(
            item = item,
            isBookmarked = bookmarked,
            onWatchClick = watchLambda,
            onBookmarkToggle = bookmarkLambda,
        )
    }

}
