package com.example.model.movie

/**
 * Request for the scraper
 */
data class ScraperRequest(
    val tmdbId: Int,
    val title: String? = null
)
