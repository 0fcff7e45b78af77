/*
 * Holds a movie record whose fields may all be absent and maps it to a MOVIE MediaItem with no
 * nulls, putting a default in each missing field.
 */
package com.example.data.media

import com.example.model.MediaItem
import com.example.model.MediaType

data class MovieDto(
    val id: String? = null,
    val title: String? = null,
    val swahili_subtitle: String? = null,
    val description: String? = null,
    val genre: String? = null,
    val rating: Double? = null,
    val year: String? = null,
    val duration: String? = null,
    val poster_url: String? = null,
    val backdrop_url: String? = null,
    val stream_url: String? = null,
    val video_quality: String? = null,
    val tags: List<String>? = null,
    val is_trending: Boolean? = null
) {
    /**
     * A missing id becomes movie_ plus the current millisecond time, so repeated calls on one
     * id-less record can yield different ids; poster and backdrop URLs stand in for each other,
     * e.g. with only backdrop_url set, both image fields get that URL.
     */
    fun toMediaItem(): MediaItem {
        return MediaItem(
            id = id ?: "movie_${System.currentTimeMillis()}",
            title = title ?: "Filamu",
            swahiliSubtitle = swahili_subtitle ?: "",
            description = description ?: "",
            type = MediaType.MOVIE,
            rating = rating ?: 0.0,
            year = year ?: "",
            durationOrStatus = duration ?: "",
            category = genre ?: "",
            posterUrl = poster_url ?: backdrop_url ?: "",
            backdropUrl = backdrop_url ?: poster_url ?: "",
            streamUrl = stream_url ?: "",
            videoQuality = video_quality ?: "",
            tags = tags ?: emptyList()
        )
    }
}
