package com.example.model.movie

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A TV series' details from TMDB: its season list and counts.
 */
@JsonClass(generateAdapter = true)
data class TmdbTvDetailsDto(
    @Json(name = "id") val id: Int = 0,
    @Json(name = "name") val name: String = "",
    @Json(name = "number_of_seasons") val numberOfSeasons: Int = 0,
    @Json(name = "number_of_episodes") val numberOfEpisodes: Int = 0,
    @Json(name = "seasons") val seasons: List<TmdbSeasonSummaryDto> = emptyList(),
)

/**
 * One season in a series' details; a missing season_number or episode_count gives 0.
 */
@JsonClass(generateAdapter = true)
data class TmdbSeasonSummaryDto(
    @Json(name = "id") val id: Int = 0,
    @Json(name = "name") val name: String = "",
    @Json(name = "season_number") val seasonNumber: Int = 0,
    @Json(name = "episode_count") val episodeCount: Int = 0,
    @Json(name = "poster_path") val posterPath: String? = null,
)
