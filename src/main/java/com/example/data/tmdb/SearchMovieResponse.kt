/*
 * Runs a TMDB movie search through the repository's API service. A thrown exception becomes null,
 * while an HTTP error response is still returned.
 */
package com.example.data.tmdb

import com.example.model.movie.TmdbMovieResponse

import retrofit2.Response

internal suspend fun TmdbRepository.searchMovieResponse(query: String): Response<TmdbMovieResponse>? {
    return try {
        tmdbApiService.searchMovies(
            query = query,
        )
    } catch (e: Exception) {
        null
    }
}
