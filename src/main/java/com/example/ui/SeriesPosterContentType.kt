/*
 * Maps a lazy-list index to the content type of the item there.
 */
package com.example.ui

import com.example.model.MediaItem

class SeriesPosterContentType(
    private val contentType: (MediaItem) -> Any?,
    private val items: List<MediaItem>
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
