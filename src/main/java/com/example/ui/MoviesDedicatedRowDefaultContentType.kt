/*
 * Returns null for any item, so the row's items share one content type.
 */
package com.example.ui

internal object MoviesDedicatedRowDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
