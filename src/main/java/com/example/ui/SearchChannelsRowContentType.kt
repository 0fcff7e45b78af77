/*
 * Turns a per-item content-type function into an index-based one by reading the item at each index
 * first.
 */
package com.example.ui

class SearchChannelsRowContentType(
    private val contentType: (@JvmSuppressWildcards Any?) -> @JvmSuppressWildcards Any?,
    private val items: @JvmSuppressWildcards List<Any?>
) : (Int) -> @JvmSuppressWildcards Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
