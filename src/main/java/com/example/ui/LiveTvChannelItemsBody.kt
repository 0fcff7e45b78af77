/*
 * Renders a full-width channel card for one index of a lazy list. It looks up bookmark state by
 * the item's id and passes the channel callback on as the card's onWatchItem.
 */
package com.example.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.model.MediaItem
import com.example.ui.components.ChannelCard

class LiveTvChannelItemsBody(
    private val items: @JvmSuppressWildcards List<Any?>,
    private val onWatchChannel: (@JvmSuppressWildcards MediaItem) -> Unit,
    private val isBookmarked: (@JvmSuppressWildcards Any?) -> Boolean,
    private val onBookmarkToggle: (@JvmSuppressWildcards MediaItem) -> Unit
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // Throws for an index outside the list, or for an element that is not a MediaItem.
        val item = items[index] as MediaItem
        ChannelCard(
            item = item,
            onWatchItem = onWatchChannel,
            isBookmarked = isBookmarked(item.id),
            onBookmarkToggle = onBookmarkToggle,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
