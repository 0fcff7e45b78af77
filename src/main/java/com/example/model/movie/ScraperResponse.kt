/*
 * Moshi-readable scraper result holding a success flag, movie links and an optional message;
 * absent keys take defaults.
 */
package com.example.model.movie

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScraperResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "links") val links: List<MovieLink> = emptyList(),
    @Json(name = "message") val message: String? = null
)
