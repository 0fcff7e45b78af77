/*
 * Turns a per-item content-type lambda into an index-based lookup over a fixed item list.
 */
package com.example.ui

import com.example.model.MediaItem

internal class SportsContentType(
    private val contentType: (MediaItem) -> Any,
    private val items: List<MediaItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
