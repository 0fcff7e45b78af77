/*
 * Adapts an item-based key function to index lookup over items.
 */
package com.example.ui

class CategoryChipsItemsKey(
    private val key: (Any?) -> Any,
    private val items: Array<out Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
