/*
 * Fills the animation list from the repository's sorted genre query; a failure leaves it empty and
 * prints the error message.
 */
package com.example.ui.movie

suspend fun MovieAggregatorViewModel.loadAnimationMovies() {
    val result = repository.getMoviesByGenreSorted(16)
    // Assigning the state before checking failure means observers see the empty list even when the
    // request failed.
    _animationMovies.value = result.getOrNull() ?: emptyList()
    if (result.isFailure) {
        System.err.println("MOVIE_AGGREGATOR_ERROR Animation: ${result.exceptionOrNull()?.message}")
    }
}
