package com.example.model.movie

/**
 * Movie/Series streaming link
 */
data class MovieLink(
    val id: String? = null,
    val tmdbId: Int,
    val source: String = "",
    val quality: String = "",
    val url: String,
    val fileSizeMb: Double? = null,
    val isDirect: Boolean = true,
    val createdAt: String? = null,
    val expiresAt: String? = null
)
