/*
 * Holds one queued night download and the quality option chosen for it.
 */
package com.example.data.download

data class NightQueueEntry(
    val tmdbId: Int,
    val title: String,
    val posterUrl: String,
    val downloadUrl: String,
    val option: DownloadQualityOption
)
