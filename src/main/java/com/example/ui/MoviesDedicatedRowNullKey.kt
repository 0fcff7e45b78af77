package com.example.ui

/**
 * Returns null for every argument, so it never supplies a value of its own.
 */
internal object MoviesDedicatedRowNullKey : (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? = null
}
