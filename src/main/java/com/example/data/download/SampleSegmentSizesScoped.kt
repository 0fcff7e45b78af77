package com.example.data.download

import kotlinx.coroutines.coroutineScope

/** Coroutine-scoped wrapper so sampling can run inside [withTimeoutOrNull]. */
internal suspend fun sampleSegmentSizesScoped(
    sampleIndices: List<Int>,
    segmentUrls: List<String>,
    mediaPlaylistUrl: String
): List<Long> = coroutineScope {
    // coroutineScope lets the caller's timeout cancel every pending sample at once.
    sampleSegmentSizes(sampleIndices, segmentUrls, mediaPlaylistUrl)
}
