package com.example.ui

// Maps a list index to the content type of the item at that index.
internal class MovieDownloadsItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index falls outside items; null entries pass through.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
