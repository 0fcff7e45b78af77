package com.example.ui.components.movie

import com.example.model.movie.MovieItem

/**
 * Wrapper for movie item click action
 */
internal class Top10MovieClickAction(
    private val onMovieClick: (MovieItem) -> Unit,
    private val movie: MovieItem
) : () -> Unit {
    /**
     * Binds one movie to the shared callback, giving a no-argument handler.
     */
    override fun invoke() {
        onMovieClick(movie)
    }
}
