package com.example.model.movie

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Represents a TV show as returned by the TMDB API.
 *
 * All fields carry defaults so Moshi can deserialise even when
 * fields are omitted.
 */
@JsonClass(generateAdapter = true)
data class TmdbTvDto(
    @Json(name = "id")
    val id: Int = 0,

    @Json(name = "name")
    val name: String = "",

    @Json(name = "original_name")
    val originalName: String = "",

    @Json(name = "overview")
    val overview: String = "",

    @Json(name = "poster_path")
    val posterPath: String? = null,

    @Json(name = "backdrop_path")
    val backdropPath: String? = null,

    @Json(name = "first_air_date")
    val firstAirDate: String = "",

    @Json(name = "vote_average")
    val voteAverage: Double = 0.0,

    @Json(name = "vote_count")
    val voteCount: Int = 0,

    @Json(name = "popularity")
    val popularity: Double = 0.0,

    @Json(name = "genre_ids")
    val genreIds: List<Int> = emptyList(),
)
