/*
 * A key function that returns null for any item.
 */
package com.example.ui

object NullKeyLookup : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
