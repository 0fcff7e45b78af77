package com.example.ui

// Default key provider: items have no explicit key.
internal object MovieMyListNoKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so no item gets an explicit key.
     */
    override fun invoke(p1: Any?): Any? = null
}
