/*
 * Turns a nullable hero-slide record into a HeroSlide that embeds a MediaItem built from the same
 * fields. The item is built first, and the slide reuses its id, title, subtitle and image URLs, so
 * those fallbacks match in both.
 */
package com.example.data.media

import com.example.model.HeroSlide
import com.example.model.MediaItem
import com.example.model.MediaType

data class HeroSlideDto(
    val id: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val tag_badge: String? = null,
    val genre: String? = null,
    val rating: String? = null,
    val duration: String? = null,
    val description: String? = null,
    val backdrop_url: String? = null,
    val poster_url: String? = null,
    val stream_url: String? = null,
    val video_quality: String? = null,
    val order_index: Int? = null
) {
    fun toHeroSlide(): HeroSlide {
        // Map rating string to double score
        val ratingValue = rating?.let { r ->
            val cleaned = r.filter { it.isDigit() || it == '.' }
            // Only digits and dots are kept, so "IMDb 7.8" parses as 7.8, while "8.5.1" fails to
            // parse and gives 0.0.
            cleaned.toDoubleOrNull() ?: 0.0
        } ?: 0.0

        val genreStr = genre ?: "Featured"
        // Any genre containing "Sport" in any case, such as "Motorsport", makes the item SPORT;
        // every other genre, including the "Featured" default, is MOVIE.
        val isSport = genreStr.contains("Sport", ignoreCase = true)

        // Each image URL falls back to the other, so a slide with only a backdrop also uses it as
        // the poster.
        val item = MediaItem(
            id = id ?: "hero_${System.currentTimeMillis()}",
            title = title ?: "Featured Stream",
            swahiliSubtitle = subtitle ?: "",
            description = description ?: "",
            type = if (isSport) MediaType.SPORT else MediaType.MOVIE,
            rating = ratingValue,
            durationOrStatus = duration ?: "",
            category = genreStr,
            posterUrl = poster_url ?: backdrop_url ?: "",
            backdropUrl = backdrop_url ?: poster_url ?: "",
            streamUrl = stream_url ?: "",
            videoQuality = video_quality ?: "",
            tags = listOfNotNull(tag_badge, genre)
        )

        // The slide keeps the raw rating string and an empty genre, not the parsed score and
        // "Featured" default that the item uses.
        return HeroSlide(
            id = item.id,
            title = item.title,
            subtitle = item.swahiliSubtitle,
            tagBadge = tag_badge ?: "",
            genre = genre ?: "",
            rating = rating ?: "",
            duration = duration ?: "",
            description = description ?: "",
            drawableRes = null,
            posterUrl = item.posterUrl,
            backdropUrl = item.backdropUrl,
            mediaItem = item
        )
    }
}
