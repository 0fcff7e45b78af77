/*
 * Stores the drama genre's sorted movies in view-model state; on failure stores an empty list and
 * logs the cause.
 */
package com.example.ui.movie

suspend fun MovieAggregatorViewModel.loadDramaMovies() {
    val result = repository.getMoviesByGenreSorted(18)
    _dramaMovies.value = result.getOrNull() ?: emptyList()
    if (result.isFailure) {
        System.err.println("MOVIE_AGGREGATOR_ERROR Drama: ${result.exceptionOrNull()?.message}")
    }
}
