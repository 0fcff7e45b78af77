/*
 * Starts one async size lookup per sampled index in the receiver scope, awaits them all, and keeps
 * only sizes above 1024 bytes, so smaller results never reach the caller's average.
 */
package com.example.data.download

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

// ─────────────────────────────────────────────────────────────────────────────
// sampleSegmentSizes — measures the sampled segments in parallel, keeps sizes above 1 KiB
// ─────────────────────────────────────────────────────────────────────────────

internal suspend fun CoroutineScope.sampleSegmentSizes(
    sampleIndices: List<Int>,
    segmentUrls: List<String>,
    mediaPlaylistUrl: String
): List<Long> {
    val deferred = sampleIndices.map { idx ->
        async { sampledSegmentSize(segmentUrls, idx, mediaPlaylistUrl) }
    }
    return deferred.awaitAll().filter { it > 1024L }
}
