/*
 * Maps a list index to its item's key through the supplied key function.
 */
package com.example.ui

internal class SearchEmptyStateKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
