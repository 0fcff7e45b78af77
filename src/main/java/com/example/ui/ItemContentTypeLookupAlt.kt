/*
 * Turns a per-item content-type function into one keyed by list index; an index outside items
 * throws.
 */
package com.example.ui

class ItemContentTypeLookupAlt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
