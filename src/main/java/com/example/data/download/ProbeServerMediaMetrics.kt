/*
 * Passes the title and episode coordinates unchanged to MovieDownloadManager to get its server
 * media metrics.
 */
package com.example.data.download

fun probeServerMediaMetrics(
    tmdbId: Int,
    isSeries: Boolean,
    season: Int,
    episode: Int
): MovieDownloadManager.ServerMediaMetrics {
    return MovieDownloadManager.fetchServerMediaMetrics(
        tmdbId,
        isSeries,
        season,
        episode
    )
}
