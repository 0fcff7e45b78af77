/*
 * Holds one slide's display text and optional image sources, null or empty by default, plus its
 * required MediaItem.
 */
package com.example.model

data class HeroSlide(
    val id: String,
    val title: String,
    val subtitle: String,
    val tagBadge: String,
    val genre: String,
    val rating: String,
    val duration: String,
    val description: String,
    val drawableRes: Int? = null,
    val backdropUrl: String = "",
    val posterUrl: String = "",
    val mediaItem: MediaItem
)
