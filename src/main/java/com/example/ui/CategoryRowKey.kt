/*
 * Turns a per-MediaItem key function into an index-based one over items.
 */
package com.example.ui

import com.example.model.MediaItem

class CategoryRowKey(
    private val key: (MediaItem) -> Any,
    private val items: List<MediaItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
