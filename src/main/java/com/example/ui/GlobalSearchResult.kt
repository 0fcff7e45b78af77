/*
 * Holds the channel matches and the movie-and-show matches from one search, with a total count.
 */
package com.example.ui

import com.example.model.MediaItem

data class GlobalSearchResult(
    val matchedChannels: List<MediaItem>,
    val matchedMoviesAndShows: List<MediaItem>,
    val totalCount: Int
)
