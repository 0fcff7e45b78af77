package com.example.ui

// Default content type for the My List grid: none for every item.
internal object MovieMyListDefaultContentType : (Any?) -> Any? {
    /**
     * Ignores its argument, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
