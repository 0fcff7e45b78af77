package com.example.model.movie

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ── TMDB DTOs ─────────────────────────────────────────────────────────────────

@JsonClass(generateAdapter = true)
data class TmdbMovieDto(
    @Json(name = "id") val id: Int = 0,
    @Json(name = "title") val title: String = "",
    @Json(name = "original_title") val originalTitle: String = "",
    @Json(name = "overview") val overview: String = "",
    @Json(name = "poster_path") val posterPath: String? = null,
    @Json(name = "backdrop_path") val backdropPath: String? = null,
    @Json(name = "release_date") val releaseDate: String = "",
    @Json(name = "vote_average") val voteAverage: Double = 0.0,
    @Json(name = "vote_count") val voteCount: Int = 0,
    @Json(name = "popularity") val popularity: Double = 0.0,
    @Json(name = "genre_ids") val genreIds: List<Int> = emptyList(),
    @Json(name = "adult") val adult: Boolean = false,
    @Json(name = "original_language") val originalLanguage: String = "",
)
