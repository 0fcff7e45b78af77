package com.example.ui

// Default content type for every list item: none.
object NullContentType2 : (Any?) -> Void? {
    /**
     * Null for every item, so all items share one content type.
     */
    override fun invoke(obj: Any?): Void? = null
}
