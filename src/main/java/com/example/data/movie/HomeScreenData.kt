/*
 * Holds the home screen's five movie and series lists, each defaulting to empty so any section can
 * be left out.
 */
package com.example.data.movie

import com.example.model.movie.MovieItem

data class HomeScreenData(
    val heroMovies: List<MovieItem> = emptyList(),
    val trendingMovies: List<MovieItem> = emptyList(),
    val latestMovies: List<MovieItem> = emptyList(),
    val trendingSeries: List<MovieItem> = emptyList(),
    val popularSeries: List<MovieItem> = emptyList()
)
