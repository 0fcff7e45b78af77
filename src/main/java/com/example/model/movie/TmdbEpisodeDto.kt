/*
 * Moshi maps an episode JSON object onto this using snake_case keys; absent keys take defaults, so
 * a missing episode or season number becomes 1.
 */
package com.example.model.movie

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TmdbEpisodeDto(
    @Json(name = "id") val id: Int = 0,
    @Json(name = "episode_number") val episodeNumber: Int = 1,
    @Json(name = "season_number") val seasonNumber: Int = 1,
    @Json(name = "name") val name: String = "",
    @Json(name = "overview") val overview: String = "",
    @Json(name = "still_path") val stillPath: String? = null,
    @Json(name = "runtime") val runtime: Int? = null,
    @Json(name = "vote_average") val voteAverage: Double = 0.0,
    @Json(name = "air_date") val airDate: String? = null
)
