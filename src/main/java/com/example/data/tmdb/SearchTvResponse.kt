package com.example.data.tmdb

import com.example.model.movie.TmdbTvResponse

import retrofit2.Response

/**
 * Runs a TMDB TV search through the repository's API service. A thrown exception becomes null,
 * while an HTTP error response is still returned.
 */
internal suspend fun TmdbRepository.searchTvResponse(query: String): Response<TmdbTvResponse>? {
    return try {
        tmdbApiService.searchTvShows(
            query = query,
        )
    } catch (e: Exception) {
        null
    }
}
