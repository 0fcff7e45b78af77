package com.example.ui

// Default content type for every item: none.
class SportsDefaultContentType : Function1<Any?, Any?> {
    /**
     * Returns null whatever the item, so every item reports the same type.
     */
    override fun invoke(item: Any?): Any? = null

    companion object {
        @JvmField
        val INSTANCE = SportsDefaultContentType()
    }
}
