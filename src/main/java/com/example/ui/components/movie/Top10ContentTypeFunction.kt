package com.example.ui.components.movie

import com.example.model.movie.MovieItem

/**
 * Default content type for indexed items: always null
 */
class Top10ContentTypeFunction(
    private val items: List<MovieItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Reading the item throws for an out-of-range index.
        items[index]
        // All items share one content type.
        return null
    }
}
