/*
 * A content-type function that returns null for any item.
 */
package com.example.ui

object NullContentTypeLookup : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
