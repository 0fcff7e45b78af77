package com.example.ui

// Default content type for a category's rows: every item maps to null.
object CategoryRowDefaultContentType : Function1<Any?, Nothing?> {
    /**
     * Returning the same null for every row puts all rows in one reuse type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
