package com.example.data.download

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import okhttp3.OkHttpClient

/**
 * Joins the segment worker coroutines inside a [coroutineScope], propagating
 * cancellation into every launched child job.
 */
internal suspend fun MovieDownloadManager.joinHlsSegmentJobs(
    missingIndices: List<Int>,
    abortFailure: AtomicReference<NetworkInterruptedException?>,
    completedSegmentsCount: AtomicInteger,
    initialCachedCount: Int,
    item: MovieDownloadItem,
    semaphore: Semaphore,
    segmentUrls: List<String>,
    retryingWorkers: AtomicInteger,
    inFlightPartialBytes: ConcurrentHashMap<Int, Long>,
    client: OkHttpClient,
    actualMediaPlaylistUrl: String,
    totalSegments: Int,
    aesKeyBytes: ByteArray?,
    defaultIv: ByteArray?,
    mediaSequence: Int,
    completedSegmentsBytes: AtomicLong,
    partsDir: File,
): Unit = coroutineScope {
    // Create parallel segment downloader jobs inside this child coroutine scope
    missingIndices.mapIndexed { fetchIndex, segmentIndex ->
        launch {
            // fetchIndex is the position within missingIndices, while segmentIndex is the position
            // in the full playlist. Every job gets the same counters, semaphore and key.
            // coroutineScope returns only after all children finish, and a failing child cancels
            // its siblings. An empty missingIndices list returns at once.
            downloadSegmentJob(
                abortFailure = abortFailure,
                queuePos = fetchIndex,
                completedSegmentsCount = completedSegmentsCount,
                initialCachedCount = initialCachedCount,
                item = item,
                semaphore = semaphore,
                segmentUrls = segmentUrls,
                segIndex = segmentIndex,
                retryingWorkers = retryingWorkers,
                inFlightPartialBytes = inFlightPartialBytes,
                client = client,
                actualMediaPlaylistUrl = actualMediaPlaylistUrl,
                totalSegments = totalSegments,
                aesKeyBytes = aesKeyBytes,
                defaultIv = defaultIv,
                mediaSequence = mediaSequence,
                completedSegmentsBytes = completedSegmentsBytes,
                partsDir = partsDir,
            )
        }
    }.joinAll()
}
