package com.example.ui.components.movie

/**
 * Default content type: every item yields null
 */
object NullKeyFunction : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item shares one null content type.
     */
    override fun invoke(p1: Any?): Any? = null
}
