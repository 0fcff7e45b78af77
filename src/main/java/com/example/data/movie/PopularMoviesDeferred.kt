package com.example.data.movie

import com.example.model.movie.MovieItem

internal class PopularMoviesDeferred(private val aggregator: MovieAggregatorRepository) {
    suspend operator fun invoke(): Result<List<MovieItem>> {
        val repository = aggregator.tmdbRepository
        // The repository's Result is returned unchanged, with no retry or fallback here.
        var popular = repository.getPopularMovies()
        return popular
    }
}
