/*
 * Returns the exact-size probe for urls[idx] with the given ref.
 */
package com.example.data.download

internal suspend fun sampledSegmentSize(urls: List<String>, idx: Int, ref: String): Long =
    MovieDownloadManager.probeSegmentExactSize(urls[idx], ref)
