package com.example.ui

// Default content type for every item: none.
class SeriesPosterDefaultContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null

    companion object {
        @JvmField
        val INSTANCE = SeriesPosterDefaultContentType()
    }
}
