package com.example.ui

// Default content type for the home list: every item maps to null.
object HomeContentItemsNullLambda : Function1<Any?, Nothing?> {
    /**
     * Returning the same null for every row puts all rows in one reuse type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
