/*
 * Holds one movie download's state as an immutable record, including byte counts, progress,
 * formatted speed and ETA, status, segment position and the request URL that picks which ID its
 * stream is looked up under.
 */
package com.example.data.download

/**
 * The defaults describe a new pending download with no bytes or error. For example, a URL
 * containing "/tv/1399/1/2" gives streamTmdbId 1399, while an empty originalRequestUrl falls back
 * to tmdbId.
 */
data class MovieDownloadItem(
    val id: String,
    val tmdbId: Int,
    val title: String,
    val posterUrl: String,
    val quality: String,
    val downloadUrl: String,
    val localFilePath: String,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = 0L,
    val progress: Float = 0f,
    val speedFormatted: String = "0 KB/s",
    val etaFormatted: String = "--",
    val status: DownloadStatus = DownloadStatus.PENDING,
    val errorMessage: String? = null,
    val isSavedToDevice: Boolean = false,
    val currentSegmentIndex: Int = 0,
    val totalSegments: Int = 0,
    val targetHeight: Int = 720,
    val originalRequestUrl: String = "",
    val autoResumePending: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
) {
    /** The title its stream is looked up under: an episode's series, which its "/tv/{id}/{s}/{e}" URL names. */
    val streamTmdbId: Int get() = Regex("/tv/(\\d+)/\\d+/\\d+").find(originalRequestUrl)?.groupValues?.get(1)?.toInt() ?: tmdbId
}
