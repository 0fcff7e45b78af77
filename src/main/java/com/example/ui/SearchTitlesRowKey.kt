/*
 * Maps a list index to a lazy-list key by applying the per-item key function to that item.
 */
package com.example.ui

class SearchTitlesRowKey(
    private val key: (@JvmSuppressWildcards Any?) -> @JvmSuppressWildcards Any,
    private val items: @JvmSuppressWildcards List<Any?>
) : (Int) -> @JvmSuppressWildcards Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
