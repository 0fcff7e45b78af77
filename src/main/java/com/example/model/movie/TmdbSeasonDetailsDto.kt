/*
 * Holds one TMDB season's id, number, name and episode list, each with a default used when its
 * JSON key is absent.
 */
package com.example.model.movie

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TmdbSeasonDetailsDto(
    @Json(name = "id") val id: Int = 0,
    @Json(name = "season_number") val seasonNumber: Int = 1,
    @Json(name = "name") val name: String = "",
    @Json(name = "episodes") val episodes: List<TmdbEpisodeDto> = emptyList(),
)
