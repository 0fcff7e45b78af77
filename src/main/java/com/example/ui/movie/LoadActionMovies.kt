/*
 * Loads the repository's sorted movies for one genre into the action list, emptying it and logging
 * on failure.
 */
package com.example.ui.movie

suspend fun MovieAggregatorViewModel.loadActionMovies() {
    val result = repository.getMoviesByGenreSorted(28)
    // A failed fetch replaces any earlier list with an empty one rather than keeping old entries.
    _actionMovies.value = result.getOrNull() ?: emptyList()
    if (result.isFailure) {
        System.err.println("MOVIE_AGGREGATOR_ERROR Action: ${result.exceptionOrNull()?.message}")
    }
}
