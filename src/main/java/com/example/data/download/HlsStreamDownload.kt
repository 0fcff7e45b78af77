/*
 * Downloads an HLS stream into a single file. It fetches the playlist, re-resolving the stream URL
 * if the first fetch fails or is not a playlist, and follows a master playlist to one variant. It
 * then collects the segment URIs and reads an optional AES-128 key and IV. Missing segments are
 * downloaded in parallel into numbered .part files in a per-item directory, and are then checked
 * and concatenated in index order. A meta.json file in that directory carries the segment count
 * and byte plan between runs, so a resumed run can keep or discard earlier parts. Progress and
 * completion are written through MovieDownloadManager.updateItem.
 */
package com.example.data.download

import android.content.Context
import android.os.Environment
import com.example.notification.MovieNotificationManager
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

/**
 * The zero-padded index is the only link between a part file and its playlist position (index 7
 * gives seg_00007.part), and reportHlsProgress counts these files by their .part suffix.
 */
internal fun segPartFile(dir: File, index: Int): File =
    File(dir, String.format(Locale.US, "seg_%05d.part", index))

/**
 * Any file with this .tmp suffix still in the directory when a run starts is treated as an
 * incomplete write and deleted before the scan.
 */
internal fun segTmpFile(dir: File, index: Int): File =
    File(dir, String.format(Locale.US, "seg_%05d.tmp", index))

/** Downloads an HLS stream (m3u8) segment-by-segment for resumable/pauseable jobs. */
internal suspend fun CoroutineScope.downloadHlsStream(
    targetFile: File,
    context: Context,
    item: MovieDownloadItem,
    preferredHeight: Int,
): Any? {
    val client = MovieDownloadManager.segmentDownloadClient

    // The parts directory and the assembling file live beside targetFile, falling back to
    // app-specific movie storage and then internal storage.
    val parentDir = targetFile.parentFile
        ?: context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
        ?: context.filesDir
    if (!parentDir.exists()) parentDir.mkdirs()

    var activeUrl = item.downloadUrl
    val playlist: Pair<String, String> = try {
        val res = MovieDownloadManager.fetchWithSmartHeaders(client, activeUrl)
        // The URL is taken from the response's request, so relative segment and key URIs resolve
        // against the final location after any redirect.
        val u = res.request.url.toString()
        val ct = res.header("Content-Type")?.lowercase(Locale.US) ?: ""
        val body = res.body?.string() ?: ""
        res.close()
        // Because && binds tighter than ||, this fails on an HTML content type or on a body
        // lacking both #EXTM3U and #EXTINF; the throw goes to the catch below, which re-resolves
        // the URL.
        if (ct.contains("text/html") ||
            !body.contains("#EXTM3U") && !body.contains("#EXTINF")
        ) throw IOException("Expired or non-HLS response")
        Pair(u, body)
    } catch (e: Exception) {
        // Respect user stop/pause before re-resolving the stream.
        if (MovieDownloadManager.pausedIds.contains(item.id) || MovieDownloadManager.deletedIds.contains(item.id)) {
            throw CancellationException("Stopped by user")
        }
        // Re-resolve a working stream URL and fetch the playlist again.
        activeUrl = try {
            MovieDownloadManager.extractLiveWorkingStream(context, item, activeUrl, true)
        } catch (e2: Exception) {
            throw NetworkInterruptedException(
                "Mtandao haupatikani kwa sasa — vipande vilivyopakuliwa vimehifadhiwa salama.", e2
            )
        }
        val retryRes = try {
            MovieDownloadManager.fetchWithSmartHeaders(client, activeUrl)
        } catch (e3: Exception) {
            throw NetworkInterruptedException(
                "Imeshindikana kuunganisha seva ya video — itaendelea mtandao ukiimarika.", e3
            )
        }
        // A null body on the retry is reported as NetworkInterruptedException rather than being
        // parsed as an empty playlist.
        val newU = retryRes.request.url.toString()
        val newBody = retryRes.body?.string() ?: throw NetworkInterruptedException("Orodha ya video ni tupu")
        retryRes.close()
        Pair(newU, newBody)
    }

    val masterUrl = playlist.first
    val masterBody = playlist.second

    // Only a master playlist contains #EXT-X-STREAM-INF; the chosen variant is fetched with
    // masterUrl as the extra argument, just as the key fetch passes mediaUrl.
    val mediaPlaylist: Triple<String, Long?, String> = if (masterBody.contains("#EXT-X-STREAM-INF")) {
        val sel = MovieDownloadManager.resolveBestMediaPlaylist(masterUrl, masterBody, preferredHeight)
        val qualityUrl = sel.first
        val selBw = sel.second
        val res = try {
            MovieDownloadManager.fetchWithSmartHeaders(client, qualityUrl, masterUrl)
        } catch (e2: Exception) {
            throw NetworkInterruptedException(
                "Mtandao umekatika wakati wa kuunganisha mfereji — imehifadhiwa.", e2
            )
        }
        val u = res.request.url.toString()
        val body = res.body?.string() ?: throw NetworkInterruptedException("Mfereji wa video hauna data")
        res.close()
        Triple(u, selBw, body)
    } else {
        // A media playlist is used directly, with no selected bandwidth.
        Triple(masterUrl, null, masterBody)
    }

    val mediaUrl = mediaPlaylist.first
    val selectedBandwidth = mediaPlaylist.second
    val mediaContent = mediaPlaylist.third

    val segmentUrls = mutableListOf<String>()
    var totalDuration = 0.0
    // Tags add their duration and every other non-blank line that does not start with # is a
    // segment URI; for example, "#EXTINF:4.5," adds 4.5, while an unparsable value adds 6.0.
    mediaContent.lines().forEach { line ->
        val trimmed = line.trim()
        if (trimmed.startsWith("#EXTINF:")) {
            val valStr = trimmed.substringAfter("#EXTINF:").substringBefore(",")
            totalDuration += valStr.toDoubleOrNull() ?: 6.0
        } else if (trimmed.isNotEmpty() && !trimmed.startsWith("#")) {
            segmentUrls.add(MovieDownloadManager.resolveUrl(mediaUrl, trimmed))
        }
    }

    // An empty segment list throws a plain Exception, not NetworkInterruptedException, because
    // retrying against the same playlist would find nothing to download.
    if (segmentUrls.isEmpty()) {
        throw Exception("Hakuna vipande vya video vilivyopatikana kwa ajili ya kupakua")
    }

    // HLS AES-128: fetch the key and read the IV for the segment downloads.
    var hlsKeyBytes: ByteArray? = null
    var hlsKeyIv: ByteArray? = null
    // Only the first #EXT-X-KEY line is read, so one key and IV serve the whole playlist; any
    // method other than AES-128 leaves both null.
    val keyLine = mediaContent.lines().firstOrNull { it.contains("#EXT-X-KEY") }
    if (keyLine != null && keyLine.contains("METHOD=AES-128")) {
        val keyUri = Regex("URI=\"([^\"]+)\"").find(keyLine)?.groupValues?.get(1)
        val ivHex = Regex("IV=0x([0-9a-fA-F]+)").find(keyLine)?.groupValues?.get(1)
        if (!keyUri.isNullOrBlank()) {
            try {
                val keyResponse = MovieDownloadManager.fetchWithSmartHeaders(
                    client, MovieDownloadManager.resolveUrl(mediaUrl, keyUri), mediaUrl
                )
                // A response with a null body leaves the key null without raising an error.
                hlsKeyBytes = keyResponse.body?.bytes()
                keyResponse.close()
            } catch (e: Exception) {
                // Without its key no segment can be decrypted: wait for the network instead.
                throw NetworkInterruptedException("Ufunguo wa video haukupatikana — itaendelea mtandao ukirudi.", e)
            }
        }
        if (ivHex != null) hlsKeyIv = MovieDownloadManager.hexStringToByteArray(ivHex)
    }
    // The first segment's media sequence number; a segment without a playlist IV decrypts with its own.
    val mediaSequence = mediaContent.lines().firstOrNull { it.startsWith("#EXT-X-MEDIA-SEQUENCE:") }
        ?.substringAfter(':')?.trim()?.toIntOrNull() ?: 0

    // Segment-parts directory for resumable on-disk reassembly.
    val totalSegments = segmentUrls.size
    val segmentsDir = MovieDownloadManager.safePartsDir(parentDir, item.id)
    if (!segmentsDir.exists()) segmentsDir.mkdirs()
    val segMetaFile = File(segmentsDir, "meta.json")
    // -1 means no usable meta; unreadable JSON is swallowed and treated the same way.
    var storedTotal = -1
    var storedPlannedBytes = 0L
    if (segMetaFile.exists()) {
        try {
            val m = org.json.JSONObject(segMetaFile.readText())
            storedTotal = m.optInt("totalSegments", -1)
            storedPlannedBytes = m.optLong("estimatedTotalBytes", 0L)
        } catch (_: Exception) {}
    }
    // For example, a stored count of 300 against 312 now deletes every part; a stored count of -1
    // or 0 keeps the existing parts.
    if (storedTotal > 0 && storedTotal != totalSegments) {
        // Playlist changed; old parts can no longer be paired by position.
        segmentsDir.listFiles()?.forEach {
            if (it.name.endsWith(".part") || it.name.endsWith(".tmp")) {
                try { it.delete() } catch (_: Exception) {}
            }
        }
    } else {
        // Same playlist: leftover .tmp files are incomplete writes.
        segmentsDir.listFiles()?.forEach {
            if (it.name.endsWith(".tmp")) {
                try { it.delete() } catch (_: Exception) {}
            }
        }
    }

    // Scan fully-written segments and resume counters from them.
    var existingSegments = 0
    var existingBytes = 0L
    val toDownloadIndices = ArrayList<Int>(totalSegments)
    for (idx in 0 until totalSegments) {
        val part = segPartFile(segmentsDir, idx)
        if (part.exists() && part.length() > 0L) {
            existingSegments++
            existingBytes += part.length()
        } else {
            toDownloadIndices.add(idx)
        }
    }

    // Bytes plan: a known item size, else the stored plan, else a per-quality
    // estimate so the UI shows MB (not counting segments).
    val hasTrueKnownSize = item.totalBytes > 25_000_000L
    val plannedBytes: Long = when {
        hasTrueKnownSize -> item.totalBytes
        storedPlannedBytes > 25_000_000L -> storedPlannedBytes
        else -> {
            // A title matching a pattern such as S01E02 selects 45, and any other title selects
            // 110, as the argument to getQualityOptions; the entry matching preferredHeight
            // supplies the estimate, otherwise the constant fallback does.
            val isSeries = item.title.contains(Regex("S\\d+E\\d+", RegexOption.IGNORE_CASE))
            val defHeight = if (isSeries) 45 else 110
            val opts = MovieDownloadManager.getQualityOptions(defHeight)
            opts.find { it.targetHeight == preferredHeight }?.estimatedBytes ?: 256_901_120L
        }
    }
    // Resumed bytes are proportional to the finished segments; for example, a plan of 500,000,000
    // bytes with 40 of 100 parts done starts at 200,000,000.
    val initialDownloadedBytes = if (totalSegments > 0) {
        (plannedBytes * (existingSegments.toDouble() / totalSegments)).toLong().coerceIn(0L, plannedBytes)
    } else 0L

    // Meta is rewritten on every run before downloading, so the next run compares against this
    // playlist's count; write failures are ignored.
    try {
        val meta = org.json.JSONObject()
        meta.put("totalSegments", totalSegments)
        meta.put("targetHeight", preferredHeight)
        meta.put("estimatedTotalBytes", plannedBytes)
        segMetaFile.writeText(meta.toString())
    } catch (_: Exception) {}

    val runningItem = item.copy(
        downloadUrl = mediaUrl,
        downloadedBytes = initialDownloadedBytes,
        totalBytes = plannedBytes,
        currentSegmentIndex = existingSegments,
        totalSegments = totalSegments,
        targetHeight = preferredHeight
    )
    MovieDownloadManager.updateItem(context, runningItem, persist = true)

    // Counts finished parts on disk rather than reading the shared counters, and caps progress at
    // 0.99; for example, 50 of 200 parts with a plan of 400,000,000 bytes reports 0.25 and
    // 100,000,000. Completion itself is written only after assembly.
    fun reportHlsProgress() {
        val finishedNow = segmentsDir.listFiles()?.count { it.name.endsWith(".part") && it.length() > 0L } ?: 0
        if (finishedNow >= totalSegments || MovieDownloadManager.deletedIds.contains(runningItem.id)) return
        val prog = if (totalSegments > 0) (finishedNow.toFloat() / totalSegments).coerceIn(0f, 0.99f) else 0f
        val pb = if (plannedBytes > 25_000_000L) plannedBytes
                 else if (runningItem.totalBytes > 25_000_000L) runningItem.totalBytes
                 else 256_901_120L
        val cb = (prog.toDouble() * pb).toLong().coerceIn(0L, pb)
        val progressItem = runningItem.copy(downloadedBytes = cb, totalBytes = pb, progress = prog, currentSegmentIndex = finishedNow, totalSegments = totalSegments)
        MovieDownloadManager.updateItem(context, progressItem, persist = true)
    }

    // When every part is already present, the parallel phase and the ticker are skipped.
    if (toDownloadIndices.isNotEmpty()) {
        val parallel = 6
        val sem = Semaphore(parallel)
        // The counters are seeded with the earlier run's parts, so the ticker's totals include
        // them.
        val completed = AtomicInteger(existingSegments)
        val bytesDownloadedCounter = AtomicLong(existingBytes)
        val inFlightPartialBytes = java.util.concurrent.ConcurrentHashMap<Int, Long>()
        val retryingWorkers = AtomicInteger(0)
        // Passed to the segment jobs; whatever it holds after they return is rethrown once the
        // ticker has stopped.
        val errorHolder = AtomicReference<NetworkInterruptedException?>(null)

        // Progress ticker runs alongside the segment downloads.
        val segmentTicker = launch(Dispatchers.Default) {
            MovieDownloadManager.runProgressTicker(
                runningItem, context, completed, bytesDownloadedCounter, inFlightPartialBytes,
                retryingWorkers, totalSegments, parallel, plannedBytes
            )
        }

        try {
            // coroutineScope returns only after every child started inside it has finished.
            coroutineScope {
                MovieDownloadManager.joinHlsSegmentJobs(toDownloadIndices, errorHolder, completed, existingSegments, item, sem, segmentUrls, retryingWorkers, inFlightPartialBytes, client, mediaUrl, totalSegments, hlsKeyBytes, hlsKeyIv, mediaSequence, bytesDownloadedCounter, segmentsDir)
            }
        } finally {
            // Runs on success and on failure, so the ticker never outlives the jobs, and the
            // disk-based report leaves the stored progress matching what is actually on disk.
            segmentTicker.cancel()
            reportHlsProgress()
        }

        errorHolder.get()?.let { throw it }
    }

    // Verify every planned segment landed on disk before assembling.
    for (idx in 0 until totalSegments) {
        ensureActive()
        if (MovieDownloadManager.pausedIds.contains(item.id) || MovieDownloadManager.deletedIds.contains(item.id)) {
            throw CancellationException("Stopped by user")
        }
        val part = segPartFile(segmentsDir, idx)
        if (!part.exists() || part.length() == 0L) {
            throw NetworkInterruptedException(
                "Baadhi ya vipande havijakamilika — bonyeza Endelea kumalizia vipande vilivyobaki."
            )
        }
    }

    // Assemble fully written .part segments into the final video file.
    val tmpFile = File(parentDir, targetFile.name + ".assembling")
    if (tmpFile.exists()) tmpFile.delete()
    // Parts are appended as raw bytes in index order; during the merge only deletion stops the
    // work, and a pause does not.
    java.io.BufferedOutputStream(java.io.FileOutputStream(tmpFile), 256 * 1024).use { out ->
        val mergeBuf = ByteArray(128 * 1024)
        for (idx in 0 until totalSegments) {
            ensureActive()
            if (MovieDownloadManager.deletedIds.contains(item.id)) throw CancellationException("Deleted")
            val part = segPartFile(segmentsDir, idx)
            java.io.FileInputStream(part).use { input ->
                while (true) {
                    val r = input.read(mergeBuf)
                    if (r == -1) break
                    out.write(mergeBuf, 0, r)
                }
            }
        }
        out.flush()
    }
    if (targetFile.exists()) targetFile.delete()
    // When the rename fails, the content is copied instead and the temporary file is removed.
    if (!tmpFile.renameTo(targetFile)) {
        java.io.FileInputStream(tmpFile).use { i ->
            java.io.FileOutputStream(targetFile).use { o -> i.copyTo(o) }
        }
        tmpFile.delete()
    }

    val finalSize = targetFile.length()
    // An output under 200,000 bytes is deleted; the parts directory is still intact at this point,
    // because it is removed only afterwards.
    if (finalSize < 200_000L) {
        targetFile.delete()
        throw Exception("Upakuaji haujakamilika: data ya video haikupatikana kwa ukamilifu.")
    }
    try {
        segmentsDir.deleteRecursively()
    } catch (_: Exception) {}

    // The reported total keeps the plan shown during the download, and the real file size is used
    // only when no plan above the threshold exists.
    val finalTotalBytes = if (plannedBytes > 25_000_000L) plannedBytes
        else if (runningItem.totalBytes > 25_000_000L) runningItem.totalBytes
        else finalSize
    val completedItem = runningItem.copy(
        status = DownloadStatus.COMPLETED,
        progress = 1f,
        downloadedBytes = finalTotalBytes,
        totalBytes = finalTotalBytes,
        etaFormatted = "Imekamilika",
        speedFormatted = "0 KB/s",
        currentSegmentIndex = totalSegments,
        totalSegments = totalSegments
    )
    MovieDownloadManager.updateItem(context, completedItem, persist = true)
    MovieNotificationManager.notifyDownloadCompleted(context, completedItem)
    // Any exception from the export is swallowed, and the function then returns Unit.
    return try {
        MovieDownloadManager.exportToDeviceStorage(context, completedItem.id)
    } catch (_: Exception) {}
}
