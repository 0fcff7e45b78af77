/*
 * Gives every item a null content type, so all items share one.
 */
package com.example.ui

internal object MoviesDedicatedPosterDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
