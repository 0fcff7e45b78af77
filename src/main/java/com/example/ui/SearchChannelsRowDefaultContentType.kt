package com.example.ui

// Default content type for the lazy items: none for every item.
object SearchChannelsRowDefaultContentType : (@JvmSuppressWildcards Any?) -> Nothing? {
    /**
     * Ignores its argument; one shared instance serves every list.
     */
    override fun invoke(item: Any?): Nothing? = null
}
