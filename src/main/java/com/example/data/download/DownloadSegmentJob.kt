/*
 * Downloads one playlist segment into a parts directory, as one of several concurrent workers that
 * share the atomics, map and semaphore passed in. A worker first waits until it is not too far
 * ahead of the segments already saved. It then takes a semaphore permit and fetches the segment
 * with up to six attempts. If a key is given, it decrypts the data with AES-CBC, then writes the
 * result through a temporary file. Progress is shared through completedSegmentsCount,
 * completedSegmentsBytes and inFlightPartialBytes, and the first segment to exhaust its attempts
 * stores a failure in abortFailure that other workers rethrow at their next check.
 */
package com.example.data.download

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Semaphore
import okhttp3.OkHttpClient

internal suspend fun CoroutineScope.downloadSegmentJob(
    abortFailure: AtomicReference<NetworkInterruptedException?>,
    queuePos: Int,
    completedSegmentsCount: AtomicInteger,
    initialCachedCount: Int,
    item: MovieDownloadItem,
    semaphore: Semaphore,
    segmentUrls: List<String>,
    segIndex: Int,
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
) {
    // Backpressure: keep fetch-ahead bounded relative to files actually persisted.
    while (
        abortFailure.get() == null &&
        queuePos - (completedSegmentsCount.get() - initialCachedCount) > 18
    ) {
        // The wait loop runs while this segment is more than 18 positions ahead of segments saved
        // during this run, and stops early once abortFailure is set. For example, queuePos 30 with
        // 25 completed and 13 cached at start gives 30 - 12 = 18, so the worker proceeds.
        coroutineContext.ensureActive()
        if (MovieDownloadManager.pausedIds.contains(item.id) || MovieDownloadManager.deletedIds.contains(item.id)) {
            throw CancellationException("Stopped by user")
        }
        delay(60L)
    }
    
    // The permit is held through fetch, decryption and write, and the outer finally releases it on
    // every path, including throws.
    semaphore.acquire()
    try {
        coroutineContext.ensureActive()
        if (MovieDownloadManager.pausedIds.contains(item.id) || MovieDownloadManager.deletedIds.contains(item.id)) {
            throw CancellationException("Stopped by user")
        }
        // Another worker has already run out of attempts, so this one stops before doing any
        // network work.
        val networkGaveUp = abortFailure.get()
        if (networkGaveUp != null) {
            throw networkGaveUp
        }
        val segUrl = segmentUrls[segIndex]
        
        var rawBytes: ByteArray? = null
        // There are six attempts in all. A failed attempt waits delays[attempt] before the next
        // one, except the last, which goes straight to the failure handling below.
        val delays = longArrayOf(500L, 1200L, 2200L, 3500L, 5000L, 6500L)
        
        // Retry the segment download with increasing delays between failed attempts
        var retryAttempt = 0
        while (retryAttempt < delays.size && rawBytes == null) {
            coroutineContext.ensureActive()
            if (MovieDownloadManager.pausedIds.contains(item.id) || MovieDownloadManager.deletedIds.contains(item.id)) {
                throw CancellationException("Stopped by user")
            }
            
            val networkGaveUpInner = abortFailure.get()
            if (networkGaveUpInner != null) {
                throw networkGaveUpInner
            }
            
            // retryingWorkers counts workers currently on a second or later attempt, and the
            // finally below undoes the increment.
            if (retryAttempt > 0) {
                retryingWorkers.incrementAndGet()
            }

            // Resetting to 0 discards partial bytes reported by an earlier failed attempt at this
            // segment.
            inFlightPartialBytes[segIndex] = 0L
            try {
                MovieDownloadManager.fetchWithSmartHeaders(client, segUrl, actualMediaPlaylistUrl).use { mResp ->
                    val rbBody = mResp.body ?: throw IOException("Segment body null")
                    val inStream = rbBody.byteStream()
                    
                    val expectedLen = rbBody.contentLength()
                    // contentLength is -1 when the length is unknown. A declared 50000 presizes to
                    // 50000, while an unknown length or 1 MB uses 131072.
                    val capacity = if (expectedLen in 1L..131072L) expectedLen.toInt() else 131072
                    val outStream = ByteArrayOutputStream(capacity)
                    var buffer = ByteArray(16384)
                    var n: Int
                    var localRead = 0L
                    while (inStream.read(buffer).also { n = it } != -1) {
                        coroutineContext.ensureActive()
                        if (MovieDownloadManager.pausedIds.contains(item.id) || MovieDownloadManager.deletedIds.contains(item.id)) {
                            throw CancellationException("Stopped by user")
                        }
                        outStream.write(buffer, 0, n)
                        localRead += n
                        // This is updated after every chunk, so progress can include bytes of
                        // segments not yet saved.
                        inFlightPartialBytes[segIndex] = localRead
                    }
                    
                    // Only a short read is rejected, and with an unknown length (-1) any amount is
                    // accepted.
                    if (expectedLen > 0 && localRead < expectedLen) {
                        throw IOException("Incomplete segment read: $localRead / $expectedLen")
                    }
                    
                    val finalData = outStream.toByteArray()
                    // An empty body leaves rawBytes null, so the loop starts another attempt
                    // without waiting.
                    if (finalData.isNotEmpty()) {
                        rawBytes = finalData
                    }
                }
            } catch (e: Exception) {
                // Partial bytes are withdrawn before cancellation is rethrown or the worker
                // sleeps, so a failed attempt drops out of the in-flight total.
                inFlightPartialBytes.remove(segIndex)
                if (e is CancellationException) throw e
                if (retryAttempt < delays.size - 1) {
                    delay(delays[kotlin.math.min(retryAttempt, delays.lastIndex)])
                }
            } finally {
                if (retryAttempt > 0) {
                    retryingWorkers.decrementAndGet()
                }
            }
            retryAttempt++
        }

        val bytesToWrite = rawBytes
        if (bytesToWrite == null) {
            inFlightPartialBytes.remove(segIndex)
            // For example, 45 of 120 completed gives 37, by integer division.
            val progressPct = completedSegmentsCount.get() * 100 / totalSegments
            val humanMessage = "Mtandao umekatika — imehifadhiwa tulipofikia ($progressPct%), itaendelea mtandao ukirudi."
            val networkEx = NetworkInterruptedException(humanMessage)
            // compareAndSet keeps the first worker's failure in place, and later workers still
            // throw their own instance.
            abortFailure.compareAndSet(null, networkEx)
            throw networkEx
        }

        var finalBytesToWrite = bytesToWrite
        if (aesKeyBytes != null) {
            try {
                // Without a playlist IV, the IV is the segment's media sequence number.
                val ivInUse = defaultIv ?: MovieDownloadManager.createSequenceIv(mediaSequence + segIndex)
                // For example, mediaSequence 100 with segIndex 3 builds the IV from 103.
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                val key = SecretKeySpec(aesKeyBytes, "AES")
                val ivSpec = IvParameterSpec(ivInUse)
                cipher.init(Cipher.DECRYPT_MODE, key, ivSpec)
                // doFinal removes the PKCS5 padding, so the stored size can differ from the
                // downloaded size, and a wrong key or bad padding throws into the catch below.
                finalBytesToWrite = cipher.doFinal(bytesToWrite)
            } catch (e: Exception) {
                // A segment that does not decrypt is not written: the download fails.
                throw Exception("Kipande cha video hakikuweza kufunguliwa — ufunguo si sahihi.", e)
            }
        }

        // The data goes to a temporary file first, so the part file only appears under its final
        // name once it is fully written.
        val tmpFile = segTmpFile(partsDir, segIndex)
        val finalFile = segPartFile(partsDir, segIndex)
        
        FileOutputStream(tmpFile).use {
            it.write(finalBytesToWrite)
            it.flush()
        }
        
        // renameTo can fail when the target exists, so an old part file is removed first.
        if (finalFile.exists()) {
            finalFile.delete()
        }
        
        // If the rename fails, copying and then deleting the temporary file gives the same end
        // state.
        if (!tmpFile.renameTo(finalFile)) {
            FileInputStream(tmpFile).use { inFs ->
                FileOutputStream(finalFile).use { ouFs ->
                    inFs.copyTo(ouFs)
                }
            }
            tmpFile.delete()
        }

        inFlightPartialBytes.remove(segIndex)
        // The on-disk length, which is the decrypted size, is added to the byte total before the
        // segment is counted as complete.
        completedSegmentsBytes.addAndGet(finalFile.length())
        completedSegmentsCount.incrementAndGet()
    } finally {
        semaphore.release()
    }
}
