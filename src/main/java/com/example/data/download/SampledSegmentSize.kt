package com.example.data.download

private suspend fun sampledSegmentSize(urls: List<String>, idx: Int, ref: String): Long =
    MovieDownloadManager.probeSegmentExactSize(urls[idx], ref)
