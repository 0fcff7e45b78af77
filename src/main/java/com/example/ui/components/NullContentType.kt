package com.example.ui.components

// Default content type for items(): no content type for any item
internal object NullContentType : (Any?) -> Any? {
    /**
     * Every item gets null, so no item has a distinct content type.
     */
    override fun invoke(item: Any?): Any? = null
}
