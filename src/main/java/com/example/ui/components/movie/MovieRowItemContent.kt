/*
 * Draws one MovieCard per lazy row slot: invoke reads the movie at the slot index and gives the
 * click callback straight to the card.
 */
package com.example.ui.components.movie

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.model.movie.MovieItem

/**
 * Renders individual MovieCard items in the LazyRow
 */
class MovieRowItemContent(
    private val items: List<MovieItem>,
    private val onMovieClick: (MovieItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val item = items[index]
        MovieCard(
            movie = item,
            onClick = onMovieClick
        )
    }
}
