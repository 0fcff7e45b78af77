/*
 * Turns a per-movie content-type function into an index lookup over a fixed movie list.
 */
package com.example.ui.player

import com.example.model.movie.MovieItem

class MoviePlayerMovieContentType(
    private val contentType: (MovieItem) -> Any?,
    private val items: List<MovieItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
