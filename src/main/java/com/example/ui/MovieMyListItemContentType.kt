package com.example.ui

// Maps a list index to the content type of the item at that index.
internal class MovieMyListItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException; null entries pass through.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
