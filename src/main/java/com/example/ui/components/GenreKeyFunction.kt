package com.example.ui.components

// Maps an item index to the key of the item at that index
internal class GenreKeyFunction(
    private val key: (GenreFilterChipData) -> Any?,
    private val items: List<GenreFilterChipData>
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when i is outside the indices of items.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
