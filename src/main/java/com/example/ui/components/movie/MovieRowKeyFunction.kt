package com.example.ui.components.movie

import com.example.model.movie.MovieItem

/**
 * Helper class to get item key for stable list identity
 */
class MovieRowKeyFunction(
    private val getKey: (MovieItem) -> Any,
    private val items: List<MovieItem>,
) : (Int) -> Any? {
    /**
     * Compose lazy lists reject duplicate keys, so getKey must give unique keys.
     */
    override fun invoke(index: Int): Any? =
        getKey(items[index])
}
