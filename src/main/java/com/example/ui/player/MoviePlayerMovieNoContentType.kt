package com.example.ui.player

// Default content type for movie items: none
object MoviePlayerMovieNoContentType : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument, so every item gets the same null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
