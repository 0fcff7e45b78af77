/*
 * Invoked like a function, it returns trending series from the aggregator's tmdbRepository, with
 * the Result unchanged.
 */
package com.example.data.movie

import com.example.model.movie.MovieItem

internal class TrendingSeriesDeferred(private val aggregator: MovieAggregatorRepository) {
    suspend operator fun invoke(): Result<List<MovieItem>> {
        // Only page 1 is ever requested.
        return aggregator.tmdbRepository.getTrendingSeries(1)
    }
}
