/*
 * Binds one movie to the bookmark callback, so that a no-argument click toggles that movie.
 */
package com.example.ui

import com.example.model.MediaItem

internal class MovieBookmarkAction(
    private val onBookmarkToggle: (MediaItem) -> Unit,
    private val movie: MediaItem
) : () -> Unit {
    override fun invoke() {
        onBookmarkToggle(movie)
    }
}
