/*
 * Returns the given movie list unchanged, wrapped in a successful Result.
 */
package com.example.data.tmdb

import com.example.model.movie.MovieItem

fun moviesWithVidSrcPriority(movies: List<MovieItem>): Result<List<MovieItem>> {
    return Result.success(movies)
}
