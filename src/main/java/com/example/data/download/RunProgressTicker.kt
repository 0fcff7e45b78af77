/*
 * Wakes every 250 ms until its coroutine is cancelled, with no other exit. Each time it reads the
 * shared counters that the segment workers update and publishes a DOWNLOADING copy of the item
 * through updateItem. Progress comes from segment counts rather than bytes. The byte totals are
 * then scaled from that fraction against an estimated size. Speed is an exponentially smoothed
 * byte rate, and the ETA divides the remaining estimated bytes by it.
 */
package com.example.data.download

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Cooperating co-routine loop that updates the download progress, speed, and ETA
 * values every 250 milliseconds and publishes the updated item.
 */
internal suspend fun MovieDownloadManager.runProgressTicker(
    item: MovieDownloadItem,
    context: Context,
    completedSegmentsCount: AtomicInteger,
    completedSegmentsBytes: AtomicLong,
    inFlightPartialBytes: java.util.concurrent.ConcurrentHashMap<Int, Long>,
    retryingWorkers: AtomicInteger,
    totalSegments: Int,
    maxConcurrency: Int,
    estimatedTotalBytes: Long,
): Unit = coroutineScope {
    // Zero means no rate yet, so the first measured sample is taken as is rather than blended.
    var smoothedSpeed = 0.0
    var lastUpdateTime = System.currentTimeMillis()
    var lastTotalProgressBytes = completedSegmentsBytes.get()

    while (isActive) {
        delay(250L)

        val currentTime = System.currentTimeMillis()
        val segmentsCompleted = completedSegmentsCount.get()
        val totalSegmentBytes = completedSegmentsBytes.get()
        val inFlightBytes = inFlightPartialBytes.values.sum()
        val currentTotalProgressBytes = totalSegmentBytes + inFlightBytes

        // Samples under 0.15 s apart are skipped and the baseline is kept, so a tiny interval
        // cannot inflate the rate.
        val elapsedSeconds = (currentTime - lastUpdateTime) / 1000.0
        if (elapsedSeconds > 0.15) {
            val bytesDeltaSinceLastUpdate = currentTotalProgressBytes - lastTotalProgressBytes
            // A negative delta, as when in-flight byte counts shrink, counts as zero speed.
            val instantaneousSpeed = bytesDeltaSinceLastUpdate.coerceAtLeast(0L) / elapsedSeconds

            smoothedSpeed = if (smoothedSpeed <= 0.0) {
                instantaneousSpeed
            } else {
                // Weights the old rate at 65% and the new sample at 35%: from 1000 B/s, a 2000 B/s
                // sample gives 1350 B/s.
                0.65 * smoothedSpeed + instantaneousSpeed * 0.35
            }

            val isRetrying = retryingWorkers.get() > 0
            // While any worker is retrying and the rate is under 1 KiB/s, a fixed status text
            // replaces the speed.
            val speedStr = if (isRetrying && smoothedSpeed < 1024.0) {
                "Inaunganisha mtandao..."
            } else {
                formatSpeed(smoothedSpeed)
            }

            // In-flight bytes count as half-finished segments, sized by the average completed segment
            val averageSegmentBytes = if (segmentsCompleted > 0) {
                (totalSegmentBytes.toDouble() / segmentsCompleted).coerceAtLeast(65536.0)
            } else {
                262144.0
            }
            // For example, 500 000 in-flight bytes with a 250 000-byte average count as 2
            // segments, capped at maxConcurrency.
            val inFlightEquivalent = (inFlightBytes / averageSegmentBytes).coerceIn(0.0, maxConcurrency.toDouble())

            // With 10 of 40 segments done plus 2 in-flight equivalents, this gives (10 + 1) / 40 =
            // 0.275. The 0.99 cap keeps this ticker from ever reporting completion.
            val progressPercent = ((segmentsCompleted + inFlightEquivalent * 0.5) / totalSegments)
                .toFloat()
                .coerceIn(0f, 0.99f)

            // Totals of 25 MB or less are treated as unknown, falling back first to the item's own
            // total and then to a fixed default.
            val hasRealTotal = estimatedTotalBytes > 25_000_000L
            val finalTotalBytesForProgress = if (hasRealTotal) estimatedTotalBytes else {
                if (item.totalBytes > 25_000_000L) item.totalBytes else 256_901_120L
            }

            // Downloaded bytes are scaled from the progress fraction so the two stay consistent:
            // 0.275 × 100 000 000 = 27 500 000.
            val currentDownloadedBytes = (progressPercent.toDouble() * finalTotalBytesForProgress).toLong()
                .coerceIn(0L, finalTotalBytesForProgress)

            val remainingBytes = (finalTotalBytesForProgress - currentDownloadedBytes).coerceAtLeast(0L)
            // Below 1 KiB/s the ETA is 0, avoiding a huge or infinite value.
            val etaSeconds = if (smoothedSpeed > 1024.0) {
                (remainingBytes.toDouble() / smoothedSpeed).toLong()
            } else {
                0L
            }

            val updatedItem = item.copy(
                downloadedBytes = currentDownloadedBytes,
                totalBytes = finalTotalBytesForProgress,
                progress = progressPercent,
                speedFormatted = speedStr,
                etaFormatted = formatEta(etaSeconds),
                status = DownloadStatus.DOWNLOADING,
                currentSegmentIndex = segmentsCompleted,
                totalSegments = totalSegments,
            )
            updateItem(context, updatedItem, false)

            // The baseline moves only when a sample is published, so skipped ticks fold into the
            // next interval.
            lastUpdateTime = currentTime
            lastTotalProgressBytes = currentTotalProgressBytes
        }
    }
}
