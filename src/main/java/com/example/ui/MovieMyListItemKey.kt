/*
 * Turns a list index into its item's key using the key function.
 */
package com.example.ui

internal class MovieMyListItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
