/*
 * Runs one movie download from choosing a URL to reaching a finished, paused or failed state. It
 * may first probe real stream qualities to swap in a variant URL near the target height. It then
 * decides whether the URL is a single file, tries that with range resume, and otherwise extracts a
 * live stream and downloads it as HLS. Each URL change and each catch branch writes the item
 * through MovieDownloadManager.updateItem with persist set. Those writes start from the latest
 * copy in _downloads and respect the shared deletedIds and pausedIds sets, and the finally block
 * clears this id from activeJobs and activeCalls.
 */
package com.example.data.download

import android.content.Context
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.coroutineScope

/**
 * targetFile is both the destination and the evidence of progress: once it holds 65,536 bytes or
 * more, several failures become a resumable pause instead of a restart.
 */
internal suspend fun runMovieDownloadJob(
    item: MovieDownloadItem,
    effectiveTargetHeight: Int,
    context: Context,
    forceDirectFile: Boolean,
    targetFile: File
) {
        // Every exception from the body ends in one of the three handlers below, which record a
        // paused or failed state instead of propagating.
        try {
            // activeUrl may be replaced by a probed variant, a resolved binary file or an
            // extracted live stream; an empty string here means no direct file could be resolved.
            var activeUrl = item.downloadUrl
            // currentItem carries effectiveTargetHeight from the start, so every persisted update
            // and both download paths use the tier actually chosen.
            var currentItem = item.copy(targetHeight = effectiveTargetHeight)
                    // Resolve the best matching stream for the chosen quality tier.
                    val resolvedQuality = if (
                        MovieDownloadManager.isDirectBinaryCdnUrl(activeUrl) ||
                        activeUrl.contains(".m3u8", ignoreCase = true) ||
                        item.tmdbId <= 0
                    ) emptyList<DownloadQualityOption>()
                    else {
                        // Season and episode come from an sNNeNN pattern in the title, else from a
                        // /tv/<id>/<s>/<e> path; a title containing S02E05 gives s=2 and e=5, and
                        // with no match both default to 1.
                        val match = Regex("s(\\d+)e(\\d+)", RegexOption.IGNORE_CASE).find(item.title)
                            ?: Regex("/tv/\\d+/(\\d+)/(\\d+)", RegexOption.IGNORE_CASE).find(activeUrl)
                        // isTv is also true when the URL only contains /tv/ without numbers, in
                        // which case season and episode stay 1.
                        val isTv = match != null || activeUrl.contains("/tv/", ignoreCase = true)
                        val s = match?.groupValues?.get(1)?.toIntOrNull() ?: 1
                        val e = match?.groupValues?.get(2)?.toIntOrNull() ?: 1
                        // A failed probe counts as no options, so the job keeps its current URL
                        // instead of failing.
                        try {
                            coroutineScope {
                                probeRealStreamQualities(item.streamTmdbId, isTv, s, e, null)
                            }
                        } catch (probeError: Exception) {
                            emptyList()
                        }
                    }
                    // An exact height wins; otherwise the nearest by absolute difference, so a 720
                    // target with options 480 and 1080 gives distances 240 and 360 and picks 480,
                    // and ties go to the first in the list.
                    val matched = resolvedQuality.firstOrNull { it.targetHeight == effectiveTargetHeight }
                        ?: resolvedQuality.minByOrNull {
                            abs(it.targetHeight - effectiveTargetHeight)
                        }
                    val refreshedVariant = matched?.variantStreamUrl
                    // With an empty probe result matched is null and the URL, size and stored item
                    // stay unchanged.
                    if (matched != null && !refreshedVariant.isNullOrBlank()) {
                        activeUrl = refreshedVariant
                        // An estimate above 5,000,000 bytes replaces totalBytes; smaller estimates
                        // keep the previous total.
                        currentItem = currentItem.copy(
                            downloadUrl = activeUrl,
                            totalBytes = if (matched.estimatedBytes > 5_000_000L) matched.estimatedBytes else currentItem.totalBytes
                        )
                        // Persisted right away, so the stored item points at the variant URL even
                        // if the download below fails.
                        MovieDownloadManager.updateItem(context, currentItem, persist = true)
                    }

                    // Google Drive links and resolved direct-file hosts are downloaded as a
                    // single file rather than as an HLS playlist.
                    val isDriveUrl = activeUrl.contains("drive.usercontent.google.com", ignoreCase = true)
                    var isDirectFile = isDriveUrl

                    // This branch needs a non-Drive URL, one of the direct-file hints and no .m3u8
                    // in the URL; Drive URLs skip resolution and are already marked direct.
                    if (!isDriveUrl &&
                        (forceDirectFile || MovieDownloadManager.isDirectBinaryCdnUrl(activeUrl) ||
                            activeUrl.contains("hubcloud", ignoreCase = true) ||
                            activeUrl.contains("pixeldrain", ignoreCase = true)) &&
                        !activeUrl.contains(".m3u8", ignoreCase = true)
                    ) {
                        // Resolve the real file URL (falling back to originalRequestUrl) and
                        // persist it before downloading.
                        var directBinaryUrl: Pair<String, Long>? = MovieDownloadManager.resolveNxshaBinaryFileUrl(activeUrl)
                        // The second lookup on originalRequestUrl runs only when it is non-blank
                        // and differs from activeUrl, so the same URL is never resolved twice.
                        if (directBinaryUrl == null && !item.originalRequestUrl.isBlank() && item.originalRequestUrl != activeUrl) {
                            directBinaryUrl = MovieDownloadManager.resolveNxshaBinaryFileUrl(item.originalRequestUrl)
                        }
                        if (directBinaryUrl != null) {
                            // A size of zero or less keeps the earlier totalBytes.
                            val (realUrl, size) = directBinaryUrl
                            activeUrl = realUrl
                            currentItem = currentItem.copy(
                                downloadUrl = activeUrl,
                                totalBytes = if (size > 0L) size else currentItem.totalBytes
                            )
                            MovieDownloadManager.updateItem(context, currentItem, persist = true)
                            isDirectFile = true
                        } else if (targetFile.exists() && targetFile.length() >= 65_536L) {
                            // Data is already on disk: keep it and pause instead of failing.
                            throw NetworkInterruptedException(
                                "Mtandao umekatika — imehifadhiwa tulipofikia, itaendelea mtandao ukirudi."
                            )
                        } else {
                            // No real file could be resolved.
                            activeUrl = ""
                        }
                    }

                    // Direct files are fetched over one connection with range resume.
                    val isCloudDirectFile =
                        isDirectFile || MovieDownloadManager.isDirectBinaryCdnUrl(activeUrl)
                    var progressiveFailed = false
                    // A blank activeUrl skips the single-file attempt and leaves the work to the
                    // extraction path below.
                    if (isCloudDirectFile && activeUrl.isNotBlank()) {
                        try {
                            coroutineScope { downloadProgressiveStream(currentItem.copy(downloadUrl = activeUrl), targetFile, context) }
                        } catch (e: CancellationException) {
                            // Cancellation is rethrown unchanged so the outer handler records the
                            // pause.
                            throw e
                        } catch (e: NetworkInterruptedException) {
                            // Network interruptions are also passed through; only other failures
                            // reach the fallback logic.
                            throw e
                        } catch (e: Exception) {
                            // Not downloadable as a single file: keep substantial partial data,
                            // otherwise discard it and fall back to stream extraction.
                            if (targetFile.exists() && targetFile.length() >= 65_536L) {
                                // The original exception is kept as the cause, and its message
                                // becomes the stored error text in the outer handler.
                                throw NetworkInterruptedException(
                                    e.message
                                        ?: "Mtandao umekatika — bonyeza Endelea kuendelea ulipoishia.",
                                    e
                                )
                            }
                            // Deletion errors are ignored; the HLS path later writes to the same
                            // targetFile.
                            try {
                                targetFile.delete()
                            } catch (deleteError: Exception) {
                            }
                            // progressiveFailed forces stream extraction below even if activeUrl
                            // looks playable.
                            progressiveFailed = true
                        }
                    }
                    // The job stops here only when a single-file download succeeded on a URL that
                    // isPlayableStreamUrl accepts; every other combination continues to the HLS
                    // path.
                    if (!(isCloudDirectFile && !progressiveFailed && MovieDownloadManager.isPlayableStreamUrl(activeUrl))) {
                        // A playable URL that was never tried as a single file goes straight to
                        // HLS without extraction.
                        if (progressiveFailed || !MovieDownloadManager.isPlayableStreamUrl(activeUrl)) {
                            activeUrl = MovieDownloadManager.extractLiveWorkingStream(
                                context,
                                currentItem,
                                activeUrl
                            )
                        }
                        // The HLS download receives effectiveTargetHeight as well as the item, so
                        // it selects within the same tier.
                        coroutineScope { downloadHlsStream(targetFile, context, currentItem.copy(downloadUrl = activeUrl), effectiveTargetHeight) }
                    }
                } catch (e: CancellationException) {
                    // Deleted items are never written back, so a cancel caused by deletion does
                    // not bring the entry back; other cancels set autoResumePending unless the
                    // user paused.
                    if (!MovieDownloadManager.deletedIds.contains(item.id)) {
                        // The latest entry in _downloads is used so the byte counts recorded
                        // during the download survive; the original item is the fallback when the
                        // entry is gone.
                        val current = MovieDownloadManager._downloads.value.find { it.id == item.id } ?: item
                        MovieDownloadManager.updateItem(
                            context,
                            current.copy(
                                status = DownloadStatus.PAUSED,
                                speedFormatted = "0 KB/s",
                                autoResumePending = !MovieDownloadManager.pausedIds.contains(item.id)
                            ),
                            persist = true
                        )
                    }
                } catch (e: NetworkInterruptedException) {
                    // Pause and resume automatically once the network returns, unless the user paused.
                    if (!MovieDownloadManager.deletedIds.contains(item.id)) {
                        val current = MovieDownloadManager._downloads.value.find { it.id == item.id } ?: item
                        // A user pause stores no error and disables auto-resume, while an
                        // interruption shows the waiting message and sets it.
                        val wasUserPause = MovieDownloadManager.pausedIds.contains(item.id)
                        MovieDownloadManager.updateItem(
                            context,
                            current.copy(
                                status = DownloadStatus.PAUSED,
                                speedFormatted = if (wasUserPause) "0 KB/s" else "Inasubiri mtandao",
                                etaFormatted = "--",
                                errorMessage = if (wasUserPause) null else
                                    (e.message ?: "Mtandao umekatika — itaendelea yenyewe mtandao ukirudi"),
                                autoResumePending = !wasUserPause
                            ),
                            persist = true
                        )
                    }
                } catch (e: Exception) {
                    if (!MovieDownloadManager.deletedIds.contains(item.id)) {
                        // A user-paused item ends PAUSED without auto-resume, whatever the error
                        // was.
                        if (MovieDownloadManager.pausedIds.contains(item.id)) {
                            val current = MovieDownloadManager._downloads.value.find { it.id == item.id } ?: item
                            MovieDownloadManager.updateItem(context, current.copy(status = DownloadStatus.PAUSED, speedFormatted = "0 KB/s", autoResumePending = false), persist = true)
                        } else {
                            e.printStackTrace()
                            val current = MovieDownloadManager._downloads.value.find { it.id == item.id } ?: item
                            // An exception counts as network-related if it is an IOException or
                            // its message contains one of the keywords, e.g. a message with
                            // Timeout in it matches regardless of case.
                            val isNetworkOrTimeout = e is IOException ||
                                    (e.message?.contains("mtandao", ignoreCase = true) == true) ||
                                    (e.message?.contains("timeout", ignoreCase = true) == true) ||
                                    (e.message?.contains("Unable to resolve host", ignoreCase = true) == true)
                            // Network drops with saved progress pause; anything else fails.
                            val targetStatus = if (isNetworkOrTimeout && current.downloadedBytes > 0L) {
                                DownloadStatus.PAUSED
                            } else {
                                DownloadStatus.FAILED
                            }
                            // Network errors with no bytes saved are marked FAILED but still set
                            // autoResumePending.
                            MovieDownloadManager.updateItem(
                                context,
                                current.copy(
                                    status = targetStatus,
                                    speedFormatted = if (isNetworkOrTimeout && current.downloadedBytes > 0L) "Inasubiri mtandao" else "0 KB/s",
                                    errorMessage = if (isNetworkOrTimeout && current.downloadedBytes > 0L)
                                        "Mtandao umekatika — imehifadhiwa (${(current.progress * 100f).toInt()}%), itaendelea mtandao ukirudi"
                                    else
                                        e.message ?: "Hitilafu ya mtandao",
                                    autoResumePending = isNetworkOrTimeout
                                ),
                                persist = true
                            )
                        }
                    }
                } finally {
                    // Runs after every branch, including cancellation, so these maps never keep
                    // this id once the function returns.
                    MovieDownloadManager.activeJobs.remove(item.id)
                    MovieDownloadManager.activeCalls.remove(item.id)
                }
}
