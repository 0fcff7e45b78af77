package com.example.ui.components.movie

import com.example.model.movie.MovieItem

/**
 * Helper class to get content type for view recycling optimization
 */
class MovieRowContentTypeFunction(
    private val getContentType: (MovieItem) -> Any?,
    private val items: List<MovieItem>,
) : (Int) -> Any? {
    /**
     * Items with equal content types may reuse each other's composition.
     */
    override fun invoke(index: Int): Any? =
        getContentType(items[index])
}
