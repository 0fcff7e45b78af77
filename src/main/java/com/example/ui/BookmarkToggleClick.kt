/*
 * Binds one series to a bookmark-toggle callback as a no-argument click handler.
 */
package com.example.ui

import com.example.model.MediaItem

internal class BookmarkToggleClick(
    private val onBookmarkToggle: (MediaItem) -> Unit,
    private val series: MediaItem
) : () -> Unit {
    override fun invoke() {
        onBookmarkToggle(series)
    }
}
