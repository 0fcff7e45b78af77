/*
 * One season's number, name, episode count and optional poster URL.
 */
package com.example.model.movie

data class SeriesSeasonItem(
    val seasonNumber: Int,
    val name: String,
    val episodeCount: Int,
    val posterUrl: String = ""
)
