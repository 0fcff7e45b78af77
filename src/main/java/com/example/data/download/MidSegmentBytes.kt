/*
 * Downloads one segment in full and counts its bytes, giving -1 when there is no body or any
 * exception, including a bad index.
 */
package com.example.data.download

internal fun midSegmentBytes(urls: List<String>, idx: Int, ref: String): Long = try {
    MovieDownloadManager.fetchWithSmartHeaders(MovieDownloadManager.segmentDownloadClient, urls[idx], ref).use { r ->
        val ins = r.body?.byteStream() ?: return@use -1L
        val buf = ByteArray(16_384)
        var total = 0L
        while (true) { val n = ins.read(buf); if (n == -1) break; total += n }
        total
    }
} catch (e: Exception) {
    -1L
}
