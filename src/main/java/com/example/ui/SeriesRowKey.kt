/*
 * Maps a lazy-list index to the key computed for that item.
 */
package com.example.ui

import com.example.model.MediaItem

class SeriesRowKey(
    private val key: (MediaItem) -> Any,
    private val items: List<MediaItem>
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any = key(items[i])
}
