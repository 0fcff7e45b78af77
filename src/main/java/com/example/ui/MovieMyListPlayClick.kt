package com.example.ui

import com.example.model.movie.MovieItem

internal class MovieMyListPlayClick(
    private val onPlayMovie: (MovieItem) -> Unit,
    private val movie: MovieItem
) : (MovieItem) -> Unit {
    /**
     * Ignores the passed item and always plays the captured movie.
     */
    override fun invoke(it: MovieItem) {
        onPlayMovie(movie)
    }
}
