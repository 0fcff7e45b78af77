package com.example.model.movie

/**
 * Movie or TV series metadata from TMDB
 */
data class MovieItem(
    val tmdbId: Int,
    val title: String,
    val overview: String = "",
    val posterUrl: String = "",
    val backdropUrl: String = "",
    val releaseDate: String = "",
    val releaseYear: String = "",
    val rating: Double = 0.0,
    val popularity: Double = 0.0,
    val genreIds: List<Int> = emptyList(),
    val genreNames: List<String> = emptyList(),
    val isSeries: Boolean = false
)
