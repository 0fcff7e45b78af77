/*
 * Holds a series record whose fields may all be absent and maps it to a SERIES MediaItem with no
 * nulls, filling each missing field with a default.
 */
package com.example.data.media

import com.example.model.MediaItem
import com.example.model.MediaType

data class SeriesDto(
    val id: String? = null,
    val title: String? = null,
    val swahili_subtitle: String? = null,
    val description: String? = null,
    val genre: String? = null,
    val rating: Double? = null,
    val year: String? = null,
    val seasons: String? = null,
    val episodes_count: Int? = null,
    val poster_url: String? = null,
    val backdrop_url: String? = null,
    val stream_url: String? = null,
    val video_quality: String? = null,
    val tags: List<String>? = null
) {
    /**
     * durationOrStatus takes seasons as given, and only when it is null shows the episode count
     * with a fixed suffix, the count itself falling back to 8, e.g. seasons null and
     * episodes_count 12 gives "12 Epizodi"; id and image URLs fall back as in MovieDto.
     */
    fun toMediaItem(): MediaItem {
        return MediaItem(
            id = id ?: "series_${System.currentTimeMillis()}",
            title = title ?: "Tamthilia",
            swahiliSubtitle = swahili_subtitle ?: "",
            description = description ?: "",
            type = MediaType.SERIES,
            rating = rating ?: 0.0,
            year = year ?: "",
            durationOrStatus = seasons ?: "${episodes_count ?: 8} Epizodi",
            category = genre ?: "",
            posterUrl = poster_url ?: backdrop_url ?: "",
            backdropUrl = backdrop_url ?: poster_url ?: "",
            streamUrl = stream_url ?: "",
            videoQuality = video_quality ?: "",
            tags = tags ?: emptyList()
        )
    }
}
