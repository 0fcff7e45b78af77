/*
 * Estimates an HLS media playlist's byte size by trying sources in order: declared byte ranges,
 * then parallel sampling of spread-out segments, then one middle segment, then duration times
 * bandwidth. Each network step has its own timeout, and a null or empty result falls through to
 * the next step.
 */
package com.example.data.download

import kotlinx.coroutines.withTimeoutOrNull

/** Estimates the real size of one quality's media playlist. */
private suspend fun measureMediaPlaylistRealSize(
    mediaText: String,
    mediaPlaylistUrl: String,
    fallbackBandwidth: Long?
): Long {
    val lines = mediaText.lines()
    val segmentUrls = mutableListOf<String>()
    var totalDurationSeconds = 0.0
    var declaredByteRangeSum = 0L
    var byteRangeSegments = 0

    for (line in lines) {
        val trimmed = line.trim()
        when {
            trimmed.startsWith("#EXT-X-BYTERANGE:") -> {
                val head = trimmed.substringAfter("#EXT-X-BYTERANGE:").substringBefore("@").trim()
                val rangeLen = head.toLongOrNull() ?: 0L
                if (rangeLen > 0L) {
                    declaredByteRangeSum += rangeLen
                    byteRangeSegments++
                }
            }
            trimmed.startsWith("#EXTINF:") -> {
                val durStr = trimmed.substringAfter("#EXTINF:").substringBefore(",")
                totalDurationSeconds += durStr.toDoubleOrNull() ?: 6.0
            }
            // Any other non-blank, non-tag line is a segment URI, resolved against the playlist
            // URL.
            trimmed.isNotEmpty() && !trimmed.startsWith("#") -> {
                segmentUrls.add(MovieDownloadManager.resolveUrl(mediaPlaylistUrl, trimmed))
            }
        }
    }

    if (segmentUrls.isEmpty()) return 0L

    // Byte ranges are used only when at least half the segments declare one and their sum exceeds
    // 1,000,000; for example, 10 segments with 5 ranges summing 2,000,000 return 2,000,000.
    if (byteRangeSegments >= segmentUrls.size / 2 && declaredByteRangeSum > 1_000_000L) {
        return declaredByteRangeSum
    }

    val sampledFractions = listOf(0.14, 0.32, 0.50, 0.68, 0.84)
    // With 3 segments, the indices 0, 0, 1, 1, 1 collapse to [0, 1] after distinct().
    val sampleIndices = sampledFractions.map { fraction ->
        ((segmentUrls.size - 1) * fraction).toInt().coerceIn(0, segmentUrls.size - 1)
    }.distinct()

    val samples = withTimeoutOrNull(4_500L) {
        sampleSegmentSizesScoped(sampleIndices, segmentUrls, mediaPlaylistUrl)
    } ?: emptyList()
    if (samples.isNotEmpty()) {
        val avgSegmentBytes = samples.average()
        return (avgSegmentBytes * segmentUrls.size).toLong()
    }

    val midIdx = (segmentUrls.size / 2).coerceIn(0, segmentUrls.size - 1)
    val midBytes = withTimeoutOrNull(4_000L) {
        midSegmentBytes(segmentUrls, midIdx, mediaPlaylistUrl)
    } ?: -1L
    if (midBytes > 4_096L) {
        return midBytes * segmentUrls.size
    }

    // Last resort: estimate from duration and bandwidth
    val bps = fallbackBandwidth ?: 1_200_000L
    val fallbackTotalSeconds = if (totalDurationSeconds > 60.0) {
        totalDurationSeconds
    } else {
        segmentUrls.size * 6.0
    }
    // This converts bits to bytes and adds 3%: 600 s at 1,200,000 bps gives 90,000,000 × 1.03 =
    // 92,700,000.
    return ((fallbackTotalSeconds * bps) / 8.0 * 1.03).toLong()
}
