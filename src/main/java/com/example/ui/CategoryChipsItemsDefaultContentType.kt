package com.example.ui

// Default content type for the category chips: every item maps to null.
object CategoryChipsItemsDefaultContentType : Function1<Any?, Nothing?> {
    /**
     * Returning the same null for every chip puts all chips in one reuse type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
