/*
 * Publishes the romance genre's sorted movies, or an empty list with the failure message written
 * to stderr.
 */
package com.example.ui.movie

suspend fun MovieAggregatorViewModel.loadRomanceMovies() {
    val result = repository.getMoviesByGenreSorted(10749)
    _romanceMovies.value = result.getOrNull() ?: emptyList()
    if (result.isFailure) {
        System.err.println("MOVIE_AGGREGATOR_ERROR Romance: ${result.exceptionOrNull()?.message}")
    }
}
