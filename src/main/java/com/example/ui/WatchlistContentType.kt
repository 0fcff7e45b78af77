/*
 * Index-based content-type lookup over a fixed item list, where the wrapped lambda may return
 * null.
 */
package com.example.ui

import com.example.model.MediaItem

internal class WatchlistContentType(
    private val contentType: (MediaItem) -> Any?,
    private val items: List<MediaItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
