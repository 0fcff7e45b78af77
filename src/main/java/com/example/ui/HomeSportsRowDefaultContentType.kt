package com.example.ui

/** Default content type: every item has none. */
object HomeSportsRowDefaultContentType : Function1<Any?, Nothing?> { override fun invoke(item: Any?): Nothing? = null }
