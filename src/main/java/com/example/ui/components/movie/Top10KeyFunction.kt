package com.example.ui.components.movie

import com.example.model.movie.MovieItem

/**
 * Key for indexed items, built from the position and the item
 */
class Top10KeyFunction(
    private val getKey: (Int, MovieItem) -> Any,
    private val items: List<MovieItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        // The key may combine position and item, and it must stay unique across the list.
        return getKey(index, item)
    }
}
