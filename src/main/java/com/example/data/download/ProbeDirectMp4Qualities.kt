/*
 * Returns MovieDownloadManager's direct MP4 quality options, or an empty list when it yields null.
 */
package com.example.data.download

suspend fun probeDirectMp4Qualities(
    tmdbId: Int,
    isSeries: Boolean,
    season: Int,
    episode: Int
): List<DownloadQualityOption> {
    return MovieDownloadManager.fetchNxshaDirectMp4Qualities(
        tmdbId,
        isSeries,
        season,
        episode,
        ""
    ) ?: emptyList()
}
