package com.example.data.movie

import com.example.model.movie.MovieItem

internal class TrendingMoviesDeferred(private val aggregator: MovieAggregatorRepository) {
    suspend operator fun invoke(): Result<List<MovieItem>> {
        val repository = aggregator.tmdbRepository
        // The repository's Result is returned unchanged, with no retry or fallback here.
        var trending = repository.getTrendingMovies()
        return trending
    }
}
