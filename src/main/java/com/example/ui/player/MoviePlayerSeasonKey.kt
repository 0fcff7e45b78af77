/*
 * Turns a per-season key function into an index lookup over a fixed season list; an index outside
 * the list throws.
 */
package com.example.ui.player

import com.example.model.movie.SeriesSeasonItem

class MoviePlayerSeasonKey(
    private val key: (SeriesSeasonItem) -> Any,
    private val items: List<SeriesSeasonItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
