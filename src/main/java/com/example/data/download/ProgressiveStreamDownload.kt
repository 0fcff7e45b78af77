/*
 * Downloads one item's video into targetFile over HTTP, resuming from the file's current length
 * with a Range header and retrying with growing delays when a pass fails. Each pass builds a
 * request with buildRangeRequest, registers the call in MovieDownloadManager.activeCalls, and
 * streams the body to disk while pushing throttled progress through updateItem. On 403, 404 or 410
 * it tries to get a fresh URL before reading the body. The pausedIds and deletedIds sets are
 * checked before each pass, during copying and after failures, and turn a stop into a
 * CancellationException. After the loop, too-small files are deleted, and completion is persisted,
 * notified and exported.
 */
package com.example.data.download

import android.content.Context
import android.webkit.CookieManager

import com.example.notification.MovieNotificationManager

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

import okhttp3.Request

/**
 * Used whenever MovieDownloadManager.customUserAgents has no entry for the item.
 */
private val defaultUserAgent = "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"

/**
 * The file on disk is the resume point, so current is the byte offset already saved and becomes an
 * open-ended range.
 */
private fun buildRangeRequest(
    userAgent: String,
    isFileHost: Boolean,
    customReferer: String?,
    cookies: String?,
    url: String,
    current: Long
): Request {
    val builder = Request.Builder()
        .url(url)
        .header("User-Agent", userAgent)
        .header("Accept", "*/*")

    // Hosts matched by the caller's isFileHost check never get a Referer, even when a custom one
    // is set.
    if (!isFileHost) {
        if (!customReferer.isNullOrBlank()) {
            builder.header("Referer", customReferer)
        }
    }

    if (!cookies.isNullOrBlank()) {
        builder.header("Cookie", cookies)
    }

    // With current 0 no Range is sent, so the server answers with the whole body and a plain 200.
    if (current > 0) {
        builder.header("Range", "bytes=$current-")
    }

    return builder.build()
}

/** Streams large MP4 downloads without holding the whole body in memory. */
internal suspend fun CoroutineScope.downloadProgressiveStream(
    item: MovieDownloadItem,
    targetFile: File,
    context: Context
) {
    // targetUrl and knownTotal may be replaced by a URL refresh or by response headers, and they
    // carry over between passes of the loop.
    val client = MovieDownloadManager.progressiveDownloadClient
    var targetUrl = item.downloadUrl
    var knownTotal = item.totalBytes

    // consecutiveFailures indexes this table, so failing passes wait 1, 2, 4, 6, 8 and then 10
    // seconds. Any bytes received reset the count to 0.
    val backoffDelays = longArrayOf(1000, 2000, 4000, 6000, 8000, 10000)
    val maxRetries = backoffDelays.size
    var consecutiveFailures = 0
    var lastException: Exception? = null

    while (true) {
        coroutineContext.ensureActive()
        if (item.id in MovieDownloadManager.pausedIds || item.id in MovieDownloadManager.deletedIds) {
            throw kotlinx.coroutines.CancellationException("Stopped by user")
        }

        // The saved file length is read fresh on every pass, so bytes written by a pass that
        // failed are kept and resumed from.
        var current = if (targetFile.exists()) targetFile.length() else 0L
        // A file already at or past the known total ends the loop without another request.
        if (knownTotal > 0 && current >= knownTotal) break

        var downloadDone = false
        try {
            val cookies: String?
            val ua = MovieDownloadManager.customUserAgents[item.id] ?: defaultUserAgent
            val urlLower = targetUrl.lowercase(Locale.US)
            // The same flag controls both the Referer and the cookie lookup below.
            val isFileHost = urlLower.contains("r2.cloudflarestorage.com") ||
                urlLower.contains("googleusercontent.com") ||
                urlLower.contains(".workers.dev/") ||
                urlLower.contains("pixeldrain.")
            val referer = MovieDownloadManager.customReferers[item.id]

            cookies = if (!isFileHost) {
                // A cookie lookup that throws is treated as having no cookies, rather than failing
                // the pass.
                try { CookieManager.getInstance().getCookie(targetUrl) } catch (e: Exception) { null }
            } else null

            val request = buildRangeRequest(ua, isFileHost, referer, cookies, targetUrl, current)
            val call = client.newCall(request)
            // Registering the call lets a pause or delete cancel it while it is in flight. The
            // finally block removes it again.
            MovieDownloadManager.activeCalls[item.id] = call
            var response = call.execute()

            // On these codes the first response is closed and discarded. If no fresh URL is found,
            // the closed response is still used below and fails the non-success check.
            if (response.code == 403 || response.code == 404 || response.code == 410) {
                response.close()
                var refreshed: Pair<String, Long>? = null

                if (targetUrl.contains("hakunaymatata.com", ignoreCase = true) && item.tmdbId > 0) {
                    // A title such as "Show S02E05" gives season 2 and episode 5 and marks the
                    // request as an episode. With no match, 1 and 1 are used and the flag is
                    // false.
                    val matchResult = Regex("s(\\d+)e(\\d+)", RegexOption.IGNORE_CASE).find(item.title)
                    val seasonNum = matchResult?.groupValues?.get(1)?.toIntOrNull() ?: 1
                    val episodeNum = matchResult?.groupValues?.get(2)?.toIntOrNull() ?: 1
                    val streams = MovieDownloadManager.fetchNxshaDirectMp4Qualities(
                        item.streamTmdbId, matchResult != null, seasonNum, episodeNum, ""
                    )
                    // An exact height match is preferred, otherwise the nearest one. With a target
                    // of 720 and streams at 480 and 1080, 480 wins because 240 is less than 360.
                    val fresh = streams?.firstOrNull { it.targetHeight == item.targetHeight }
                        ?: streams?.minByOrNull { kotlin.math.abs(it.targetHeight - item.targetHeight) }
                    val freshUrl = fresh?.variantStreamUrl
                    if (fresh != null && !freshUrl.isNullOrBlank()) {
                        refreshed = Pair(freshUrl, fresh.estimatedBytes)
                    }
                }

                // This is a second fallback, tried only when the first found nothing and the
                // original request URL differs from the one that just failed.
                if (refreshed == null && item.originalRequestUrl.isNotBlank() && item.originalRequestUrl != targetUrl) {
                    refreshed = MovieDownloadManager.resolveNxshaBinaryFileUrl(item.originalRequestUrl)
                }
                if (refreshed != null) {
                    targetUrl = refreshed.first
                    // A refreshed size of 0 or less keeps the earlier total.
                    if (refreshed.second > 0L) knownTotal = refreshed.second
                    val refreshedCall = client.newCall(buildRangeRequest(ua, isFileHost, referer, cookies, targetUrl, current))
                    MovieDownloadManager.activeCalls[item.id] = refreshedCall
                    response = refreshedCall.execute()
                }
            }

            response.use { resp ->
                // Range beyond the end: the file is already complete
                if (resp.code == 416 && knownTotal > 0L && current >= knownTotal - 4096L) {
                    downloadDone = true
                    return@use
                }

                if (!resp.isSuccessful && resp.code != 206) {
                    // A plain Exception when nothing is saved yet makes the check after the catch
                    // rethrow it at once, without retrying. Once bytes exist,
                    // NetworkInterruptedException keeps the retry path open.
                    if (current == 0L) throw Exception("HTTP ${resp.code}: Imeshindikana kupakua video")
                    throw NetworkInterruptedException("HTTP ${resp.code}: Seva imekata muunganisho — bonyeza Endelea.")
                }

                val contentType = resp.header("Content-Type")?.lowercase(Locale.US) ?: ""
                if ("text/html" in contentType) {
                    if (current == 0L) throw Exception("Seva imerudisha ukurasa wa wavuti badala ya faili la video.")
                    throw NetworkInterruptedException("Kiungo cha muda kimeisha — bonyeza Endelea kuunganisha tena.")
                }

                // Full response to a range request: restart small partial files, keep large ones
                if (current > 0L && resp.code == 200) {
                    // 2,097,152 bytes is 2 MiB. Below it, the partial file is thrown away and the
                    // full body is written from the start instead.
                    if (current >= 2097152L) {
                        throw NetworkInterruptedException("Seva imekataa kuunganisha vipande kwa sasa — jaribu tena baada ya muda mfupi.")
                    }
                    // Zeroing current also makes the FileOutputStream below open without append,
                    // which truncates the old partial data.
                    current = 0L
                }

                val responseBody = resp.body ?: throw NetworkInterruptedException("Hakuna data ya video")

                val contentRange = resp.header("Content-Range") ?: ""
                // "bytes 1000-1999/5000" yields 5000. Without a usable total after the slash, a
                // 206 with Content-Length 4000 at offset 1000 also gives 5000, and a 200 uses the
                // length alone.
                val newTotal = contentRange.substringAfter("/", "").trim().toLongOrNull() ?: 0L
                val contentLength = responseBody.contentLength()
                if (newTotal > 0L) {
                    knownTotal = newTotal
                } else if (contentLength > 0L) {
                    knownTotal = if (resp.code == 206) current + contentLength else contentLength
                }

                var lastTime = System.currentTimeMillis()
                var lastBytes = current
                // Append only when resuming, so a fresh or restarted download overwrites the file.
                FileOutputStream(targetFile, current > 0L).use { output ->
                    val bodyInput = responseBody.byteStream()
                    val buffer = ByteArray(128 * 1024)
                    var smoothedSpeed = 0.0
                    var bytes = bodyInput.read(buffer)
                    while (bytes != -1) {
                        coroutineContext.ensureActive()
                        if (item.id in MovieDownloadManager.pausedIds || item.id in MovieDownloadManager.deletedIds) {
                            output.flush()
                            // The flush keeps what has already been written, so a later resume
                            // starts from the correct length.
                            throw kotlinx.coroutines.CancellationException("Stopped by user")
                        }
                        output.write(buffer, 0, bytes)
                        current += bytes
                        consecutiveFailures = 0

                        val now = System.currentTimeMillis()
                        val elapsed = now - lastTime
                        // Progress is reported at most once per 250 ms, with speed measured over
                        // that window.
                        if (elapsed >= 250L) {
                            val seconds = elapsed / 1000.0
                            val newBytes = (current - lastBytes).coerceAtLeast(0L)
                            var speed = if (seconds > 0.0) newBytes / seconds else 0.0
                            if (smoothedSpeed > 0.0) {
                                // This is an exponential moving average. A previous 1,000,000 B/s
                                // and a new sample of 2,000,000 B/s give 1,350,000 B/s.
                                speed = smoothedSpeed * 0.65 + speed * 0.35
                            }
                            val speedText = MovieDownloadManager.formatSpeed(speed)
                            // An item total above 25,000,000 bytes is shown in place of the
                            // server's total. With an unknown total, the bar sits at 0.5 against
                            // current plus 50 MiB.
                            val displayTotal = when {
                                item.totalBytes > 25000000L -> item.totalBytes
                                knownTotal > 0L -> knownTotal
                                else -> current + 52428800L
                            }
                            val displayProgress = if (knownTotal > 0L) {
                                (current.toFloat() / knownTotal).coerceIn(0f, 0.99f)
                            } else 0.5f
                            val displayDownloaded = (displayTotal.toDouble() * displayProgress).toLong()
                                .coerceIn(0L, displayTotal)
                            val remaining = (displayTotal - displayDownloaded).coerceAtLeast(0L)
                            // Below 1 KiB/s no ETA is computed, and 0 seconds is passed to
                            // formatEta.
                            val etaSeconds = if (speed > 1024.0) (remaining / speed).toLong() else 0L
                            val etaText = MovieDownloadManager.formatEta(etaSeconds)
                            MovieDownloadManager.updateItem(
                                context,
                                item.copy(
                                    downloadUrl = targetUrl,
                                    downloadedBytes = displayDownloaded,
                                    totalBytes = displayTotal,
                                    progress = displayProgress,
                                    speedFormatted = speedText,
                                    etaFormatted = etaText,
                                    status = DownloadStatus.DOWNLOADING,
                                    errorMessage = null
                                ),
                                false
                            )
                            lastBytes = current
                            lastTime = now
                            smoothedSpeed = speed
                        }
                        bytes = bodyInput.read(buffer)
                    }
                    output.flush()
                }

                val fileSize = targetFile.length()
                // A shortfall of up to 8192 bytes is tolerated as complete. Anything larger
                // becomes an IOException, so the pass is retried.
                if (knownTotal > 0L && fileSize < knownTotal - 8192L) {
                    throw IOException("Muunganisho umekatika kabla ya faili kukamilika ($fileSize / $knownTotal)")
                }
                downloadDone = true
            }
        } catch (e: CancellationException) {
            // Coroutine cancellation skips the generic handler below, so it is never counted as a
            // failed pass.
            throw e
        } catch (e: Exception) {
            // A pause or delete cancels the call in flight, which fails it with an I/O error.
            if (item.id in MovieDownloadManager.pausedIds || item.id in MovieDownloadManager.deletedIds) {
                throw kotlinx.coroutines.CancellationException("Stopped by user")
            }
            lastException = e
        } finally {
            MovieDownloadManager.activeCalls.remove(item.id)
        }

        if (downloadDone) break

        val savedSoFar = if (targetFile.exists()) targetFile.length() else 0L
        // An empty file with an error that is neither IOException nor NetworkInterruptedException
        // fails without retrying, for example an HTTP error on the first byte.
        if (savedSoFar == 0L && lastException !is IOException && lastException !is NetworkInterruptedException) {
            throw lastException ?: Exception("Imeshindikana kuanza kupakua")
        }

        // The total is never smaller than what is saved, which keeps the progress at or below
        // 0.99.
        val partialTotal = (if (knownTotal > 0L) knownTotal else item.totalBytes).coerceAtLeast(savedSoFar)
        val partialProgress = if (partialTotal > 0L) (savedSoFar.toFloat() / partialTotal).coerceIn(0f, 0.99f) else 0f

        // Passes retry while the count is below 6. That allows seven failing passes in a row, with
        // no bytes received, before giving up.
        if (consecutiveFailures < maxRetries &&
            item.id !in MovieDownloadManager.pausedIds && item.id !in MovieDownloadManager.deletedIds
        ) {
            MovieDownloadManager.updateItem(
                context,
                item.copy(
                    downloadUrl = targetUrl,
                    downloadedBytes = savedSoFar,
                    totalBytes = partialTotal,
                    progress = partialProgress,
                    speedFormatted = "Inaunganisha mtandao...",
                    etaFormatted = "--",
                    status = DownloadStatus.DOWNLOADING
                ),
                true
            )
            // The cap on the index never comes into play here, because the condition above keeps
            // the count within the table.
            delay(backoffDelays[consecutiveFailures.coerceAtMost(backoffDelays.lastIndex)])
            consecutiveFailures++
            continue
        }

        // Out of retries — save progress so far before failing
        MovieDownloadManager.updateItem(
            context,
            item.copy(
                downloadUrl = targetUrl,
                downloadedBytes = savedSoFar,
                totalBytes = partialTotal,
                progress = partialProgress
            ),
            true
        )
        // The partial file is left in place and its size was persisted just above, so a later run
        // resumes from it.
        throw NetworkInterruptedException(
            "Mtandao umekatika — ${MovieDownloadManager.formatBytes(savedSoFar)} imehifadhiwa, itaendelea mtandao ukirudi.",
            lastException
        )
    }

    // This catches a pause or delete that arrived just as the last pass finished.
    if (item.id in MovieDownloadManager.pausedIds || item.id in MovieDownloadManager.deletedIds) {
        throw kotlinx.coroutines.CancellationException("Stopped by user")
    }

    val finalSize = targetFile.length()
    // Files under 200,000 bytes are treated as failed and deleted, even when the loop reported
    // them done.
    if (finalSize < 200000L) {
        targetFile.delete()
        throw Exception("Upakuaji haujakamilika: data ya video haikupatikana kwa ukamilifu.")
    }

    // This mirrors the display total used during progress, so the final size matches what the user
    // saw.
    val completedSize = if (item.totalBytes > 25000000L) item.totalBytes else finalSize
    val completed = item.copy(
        downloadedBytes = completedSize,
        totalBytes = completedSize,
        progress = 1f,
        speedFormatted = "0 KB/s",
        etaFormatted = "Imekamilika",
        status = DownloadStatus.COMPLETED,
        downloadUrl = targetUrl,
        errorMessage = null
    )
    // This is persisted before the notification and export, so completion is recorded even if the
    // export fails.
    MovieDownloadManager.updateItem(context, completed, persist = true)
    MovieNotificationManager.notifyDownloadCompleted(context, completed)
    // Export errors are ignored; the download itself is complete
    try {
        MovieDownloadManager.exportToDeviceStorage(context, completed.id)
    } catch (e: Exception) {
    }
}
