/*
 * Bounds the direct MP4 probe to 3.2 seconds; null means the timeout expired, while an empty list
 * means the probe finished without options.
 */
package com.example.data.download

import kotlinx.coroutines.withTimeoutOrNull

suspend fun probeDirectMp4QualitiesWithTimeout(
    tmdbId: Int,
    isSeries: Boolean,
    season: Int,
    episode: Int
): List<DownloadQualityOption>? {
    return withTimeoutOrNull(3_200L) {
        probeDirectMp4Qualities(
            tmdbId = tmdbId,
            isSeries = isSeries,
            season = season,
            episode = episode
        )
    }
}
