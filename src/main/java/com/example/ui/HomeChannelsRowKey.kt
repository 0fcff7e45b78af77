package com.example.ui

import com.example.model.MediaItem

/** Maps an index of [items] to the key of the item at that position. */
class HomeChannelsRowKey(val key: (MediaItem) -> Any, val items: List<MediaItem>) : Function1<Int, Any> { override fun invoke(index: Int): Any = key(items[index]) }
