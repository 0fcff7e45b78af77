package com.example.model.movie

import com.squareup.moshi.JsonClass

/**
 * Movie/Series streaming link
 */
@JsonClass(generateAdapter = true)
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
