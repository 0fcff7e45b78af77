package com.example.model.movie

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Wrapper for TMDB paginated TV list responses.
 */
@JsonClass(generateAdapter = true)
data class TmdbTvResponse(
    @Json(name = "page") val page: Int = 0,
    @Json(name = "results") val results: List<TmdbTvDto> = emptyList(),
    @Json(name = "total_pages") val totalPages: Int = 0,
    @Json(name = "total_results") val totalResults: Int = 0,
)
