/*
 * Composable renderer that draws the item at an index as a MediaRowItem whose bookmark is always
 * shown as set.
 */
package com.example.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.model.MediaItem
import com.example.ui.components.MediaRowItem

internal class WatchlistItemContent(
    private val items: List<MediaItem>,
    private val onWatchItem: (MediaItem) -> Unit,
    private val onRemoveBookmark: (MediaItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Because isBookmarked is fixed to true, toggling always calls onRemoveBookmark; the test
        // tag embeds the item id, so id "7" gives "watchlist_row_item_7".
        MediaRowItem(
            item = item,
            isBookmarked = true,
            useWhiteTitle = true,
            onWatchClick = { onWatchItem(item) },
            onBookmarkToggle = { onRemoveBookmark(item) },
            testTag = "watchlist_row_item_${item.id}"
        )
    }
}
