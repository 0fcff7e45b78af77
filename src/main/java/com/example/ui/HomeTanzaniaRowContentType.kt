package com.example.ui

import com.example.model.MediaItem

/** Maps an index of [items] to the content type of the item at that position. */
class HomeTanzaniaRowContentType(val contentType: (MediaItem) -> Any?, val items: List<MediaItem>) : Function1<Int, Any?> { override fun invoke(index: Int): Any? = contentType(items[index]) }
