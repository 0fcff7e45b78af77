/*
 * Turns a per-item key function into one keyed by list index; an index outside items throws.
 */
package com.example.ui

class ItemKeyLookupAlt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
