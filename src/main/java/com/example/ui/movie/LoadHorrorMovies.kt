/*
 * Loads the horror genre's sorted movies into state, falling back to an empty list and a logged
 * error.
 */
package com.example.ui.movie

suspend fun MovieAggregatorViewModel.loadHorrorMovies() {
    val result = repository.getMoviesByGenreSorted(27)
    _horrorMovies.value = result.getOrNull() ?: emptyList()
    if (result.isFailure) {
        System.err.println("MOVIE_AGGREGATOR_ERROR Horror: ${result.exceptionOrNull()?.message}")
    }
}
