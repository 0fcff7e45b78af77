/*
 * Maps a list index to the content type of its item through the supplied function.
 */
package com.example.ui

internal class MoviesDedicatedRowContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
