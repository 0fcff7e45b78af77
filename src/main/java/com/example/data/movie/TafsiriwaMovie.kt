/*
 * Data class for one title's display fields plus a driveIds list and a nullable youtubeEmbed, with
 * equality over all fields.
 */
package com.example.data.movie

data class TafsiriwaMovie(
    val id: String,
    val tmdbId: Int,
    val title: String,
    val dj: String,
    val year: String,
    val rating: Double,
    val overview: String,
    val posterUrl: String,
    val backdropUrl: String,
    val driveIds: List<String>,
    val youtubeEmbed: String?
)
