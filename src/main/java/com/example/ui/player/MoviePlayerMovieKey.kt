/*
 * Turns a per-movie key function into an index lookup over a fixed movie list.
 */
package com.example.ui.player

import com.example.model.movie.MovieItem

class MoviePlayerMovieKey(
    private val key: (MovieItem) -> Any,
    private val items: List<MovieItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
