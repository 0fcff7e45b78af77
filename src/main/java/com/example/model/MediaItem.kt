/*
 * Holds one catalog entry's display and playback details as an immutable value; only id and title
 * lack defaults.
 */
package com.example.model

/**
 * Equality covers every field, so two items sharing an id but differing elsewhere are unequal.
 */
data class MediaItem(
    val id: String,
    val title: String,
    val swahiliSubtitle: String = "",
    val description: String = "",
    val type: MediaType = MediaType.MOVIE,
    val rating: Double = 0.0,
    val year: String = "",
    val durationOrStatus: String = "",
    val category: String = "",
    val localDrawableRes: Int? = null,
    val posterUrl: String = "",
    val backdropUrl: String = "",
    val streamUrl: String = "",
    val videoQuality: String = "",
    val viewersCount: String? = null,
    val tags: List<String> = emptyList(),
    
    val isLive: Boolean = false,
    val currentShow: String? = null,
    val nextShow: String? = null,
    
    // Stream duration in seconds (default: 180)
    val streamDurationSeconds: Int = 180
)
