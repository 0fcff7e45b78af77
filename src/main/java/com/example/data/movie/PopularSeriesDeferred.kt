package com.example.data.movie

import com.example.model.movie.MovieItem

internal class PopularSeriesDeferred(private val aggregator: MovieAggregatorRepository) {
    suspend operator fun invoke(): Result<List<MovieItem>> {
        val repository = aggregator.tmdbRepository
        // Always passes 1, so invoke gives callers no way to request another value.
        var popular = repository.getPopularSeries(1)
        return popular
    }
}
