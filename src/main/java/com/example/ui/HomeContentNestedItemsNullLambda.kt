package com.example.ui

// Default content type for the nested home list: every item maps to null.
object HomeContentNestedItemsNullLambda : Function1<Any?, Nothing?> {
    /**
     * Returning the same null for every nested row puts all rows in one reuse type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
