/*
 * Fills the sci-fi list from the sorted genre query, clearing it and logging when the repository
 * call fails.
 */
package com.example.ui.movie

suspend fun MovieAggregatorViewModel.loadSciFiMovies() {
    val result = repository.getMoviesByGenreSorted(878)
    _scifiMovies.value = result.getOrNull() ?: emptyList()
    if (result.isFailure) {
        // The message may print as null when the failure's exception carries no message.
        System.err.println("MOVIE_AGGREGATOR_ERROR SciFi: ${result.exceptionOrNull()?.message}")
    }
}
