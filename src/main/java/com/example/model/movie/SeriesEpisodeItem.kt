/*
 * One episode of a season; only id, the two numbers and name are required.
 */
package com.example.model.movie

data class SeriesEpisodeItem(
    val id: Int,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val name: String,
    val overview: String = "",
    val stillUrl: String = "",
    val runtimeMinutes: Int? = null,
    val rating: Double = 0.0,
    val airDate: String = ""
)
