/*
 * Composable renderer that turns a list index into its item and draws it as a full-width
 * ChannelCard.
 */
package com.example.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.example.model.MediaItem
import com.example.ui.components.ChannelCard

internal class SportsItemContent(
    private val items: List<MediaItem>,
    private val onWatchSport: (MediaItem) -> Unit,
    private val isBookmarked: (String) -> Boolean,
    private val onBookmarkToggle: (MediaItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be below items.size, or this lookup throws; the bookmark flag is then
        // read by the item's id on each composition.
        val item = items[index]
        ChannelCard(
            item = item,
            onWatchItem = onWatchSport,
            isBookmarked = isBookmarked(item.id),
            onBookmarkToggle = onBookmarkToggle,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
