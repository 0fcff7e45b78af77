package com.example.data.supabase

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A row of the links table (movie_links); id and the timestamps are set by the database.
 */
@JsonClass(generateAdapter = true)
data class SupabaseMovieLinkDto(
    @Json(name = "id") val id: String? = null,
    @Json(name = "tmdb_id") val tmdbId: Int,
    @Json(name = "source") val source: String = "",
    @Json(name = "quality") val quality: String = "",
    @Json(name = "url") val url: String,
    @Json(name = "file_size_mb") val fileSizeMb: Double? = null,
    @Json(name = "is_direct") val isDirect: Boolean = true,
    @Json(name = "created_at") val createdAt: String? = null,
    @Json(name = "expires_at") val expiresAt: String? = null
)
