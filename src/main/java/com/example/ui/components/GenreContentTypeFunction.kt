package com.example.ui.components

// Maps an item index to the content type of the item at that index
internal class GenreContentTypeFunction(
    private val contentType: (GenreFilterChipData) -> Any?,
    private val items: List<GenreFilterChipData>
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when i is outside the indices of items.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
