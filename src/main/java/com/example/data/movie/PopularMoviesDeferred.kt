/*
 * Invoked like a function, it returns popular movies from the aggregator's tmdbRepository, with
 * the Result unchanged.
 */
package com.example.data.movie

import com.example.model.movie.MovieItem

internal class PopularMoviesDeferred(private val aggregator: MovieAggregatorRepository) {
    suspend operator fun invoke(): Result<List<MovieItem>> {
        // No page argument is passed here, unlike the page-1 calls elsewhere.
        return aggregator.tmdbRepository.getPopularMovies()
    }
}
