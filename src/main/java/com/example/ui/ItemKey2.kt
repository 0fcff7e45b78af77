/*
 * Looks up the item at an index and returns its key.
 */
package com.example.ui

class ItemKey2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
