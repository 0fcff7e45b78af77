/*
 * Click handler that ignores the clicked item and always plays the movie captured at construction.
 */
package com.example.ui

import com.example.model.MediaItem

internal class MovieMyListPlayClick(
    private val onPlayMovie: (MediaItem) -> Unit,
    private val movie: MediaItem
) : (MediaItem) -> Unit {
    override fun invoke(item: MediaItem) {
        onPlayMovie(movie)
    }
}
