/*
 * Publishes the comedy genre's sorted movies to view-model state, or an empty list plus a stderr
 * message on failure.
 */
package com.example.ui.movie

suspend fun MovieAggregatorViewModel.loadComedyMovies() {
    val result = repository.getMoviesByGenreSorted(35)
    _comedyMovies.value = result.getOrNull() ?: emptyList()
    if (result.isFailure) {
        System.err.println("MOVIE_AGGREGATOR_ERROR Comedy: ${result.exceptionOrNull()?.message}")
    }
}
