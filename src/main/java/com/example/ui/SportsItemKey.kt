/*
 * Turns a per-item key lambda into an index-based key lookup over a fixed item list.
 */
package com.example.ui

import com.example.model.MediaItem

internal class SportsItemKey(
    private val key: (MediaItem) -> Any,
    private val items: List<MediaItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
