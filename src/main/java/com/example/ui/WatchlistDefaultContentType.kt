/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.example.ui

internal object WatchlistDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
