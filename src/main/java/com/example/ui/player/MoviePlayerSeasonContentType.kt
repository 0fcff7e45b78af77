/*
 * Turns a per-season content-type function into an index lookup over a fixed season list.
 */
package com.example.ui.player

import com.example.model.movie.SeriesSeasonItem

class MoviePlayerSeasonContentType(
    private val contentType: (SeriesSeasonItem) -> Any?,
    private val items: List<SeriesSeasonItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
