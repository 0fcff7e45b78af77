package com.example.ui

internal object SearchEmptyStateNullKey : (Any?) -> Nothing? {
    /**
     * Returns null for every argument, so it never supplies a value of its own.
     */
    override fun invoke(index: Any?): Nothing? = null
}
