/*
 * Collects download quality data for one title by running three lookups at once: server media
 * metrics, direct MP4 quality options, and an HLS stream analysis. The stream analysis picks a
 * playable stream URL and fetches its playlist. If it gets a media playlist, it climbs to the
 * master playlist. It turns each variant entry into a RawVariant with width, height and bandwidth,
 * and reports the total duration in seconds. Any exception or timeout in the stream path becomes
 * null rather than failing the probe.
 */
package com.example.data.download

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

internal class StreamQualityProbe(
    private val isSeries: Boolean,
    private val tmdbId: Int,
    private val episode: Int,
    private val season: Int,
    private val initialStreamUrl: String?
) {
    suspend fun probe(
        scope: CoroutineScope
    ): Triple<MovieDownloadManager.ServerMediaMetrics, List<DownloadQualityOption>, Triple<String, List<RawVariant>, Double>?> {
        // All three jobs start before any await, so they run side by side; the probe takes about
        // as long as the slowest of them.
        val metricsDeferred = scope.async { MovieDownloadManager.fetchServerMediaMetrics(tmdbId, isSeries, season, episode) }
        val directMp4Deferred = scope.async { MovieDownloadManager.fetchDirectMp4(tmdbId, isSeries, season, episode) }
        val streamDeferred = scope.async {
            // If resolution takes longer than 2500 ms, the third result is null instead of an
            // error.
            withTimeoutOrNull(2500) { resolveStreamQualities() }
        }

        val metrics = metricsDeferred.await()
        val directMp4Qualities = directMp4Deferred.await()
        val streamInfo = streamDeferred.await()

        return Triple(metrics, directMp4Qualities, streamInfo)
    }

    private suspend fun resolveStreamQualities(): Triple<String, List<RawVariant>, Double>? {
        return try {
            val activeMaster = MovieDownloadManager.activeMasterStreams[tmdbId]
            // The URLs are tried in order: cached master, constructor URL, cached player URL, then
            // the backend. Cached entries are skipped for series because they are keyed by tmdbId
            // alone, not by season or episode.
            val streamUrl = when {
                activeMaster != null && MovieDownloadManager.isPlayableStreamUrl(activeMaster) && !isSeries -> activeMaster
                initialStreamUrl != null && MovieDownloadManager.isPlayableStreamUrl(initialStreamUrl) -> initialStreamUrl
                else -> {
                    val cachedPlayer = MovieDownloadManager.activePlayerStreams[tmdbId]
                    if (cachedPlayer != null && MovieDownloadManager.isPlayableStreamUrl(cachedPlayer) && !isSeries) {
                        cachedPlayer
                    } else if (isSeries) {
                        // A series with no playable constructor URL never reaches the backend
                        // lookup.
                        return null
                    } else {
                        MovieDownloadManager.resolveStreamFromBackend(tmdbId)
                    }
                }
            }

            if (streamUrl.isNullOrBlank()) return null

            // A URL with neither ".m3u8" nor "/proxy/" is treated as a direct file: no variants
            // and a duration of 0.0.
            if (!streamUrl.contains(".m3u8", ignoreCase = true) && !streamUrl.contains("/proxy/", ignoreCase = true)) {
                return Triple(streamUrl, emptyList(), 0.0)
            }

            val response = MovieDownloadManager.fetchWithSmartHeaders(MovieDownloadManager.segmentDownloadClient, streamUrl)
            // Taken from the final request after any redirects, so relative variant URIs resolve
            // against the real location.
            var resolvedPlaylistUrl = response.request.url.toString()
            var rawContent = response.body?.string() ?: ""
            response.close()
            var exactTotalSeconds = MovieDownloadManager.parsePlaylistDurationSeconds(rawContent)
            // A media playlist was returned: try to locate its master playlist to get the variants
            if (!rawContent.contains("#EXT-X-STREAM-INF") && rawContent.contains("#EXTINF:")) {
                MovieDownloadManager.tryFindParentMasterPlaylist(resolvedPlaylistUrl)?.let { (masterUrl, masterText) ->
                    resolvedPlaylistUrl = masterUrl
                    rawContent = masterText
                    // A film's discovered master is cached under tmdbId so later movie probes start
                    // from it; an episode's is not, as a film may have its series' id.
                    if (!isSeries) MovieDownloadManager.activeMasterStreams[tmdbId] = resolvedPlaylistUrl
                }
            }
            val extractedVariants = mutableListOf<RawVariant>()
            // Without variant tags, the playlist URL and its parsed duration come back with an
            // empty list.
            if (!rawContent.contains("#EXT-X-STREAM-INF")) {
                return Triple(resolvedPlaylistUrl, extractedVariants.toList(), exactTotalSeconds)
            }
            val lines = rawContent.lines()
            for (i in lines.indices) {
                val line = lines[i].trim()
                if (!line.startsWith("#EXT-X-STREAM-INF")) continue
                val codecs = Regex("CODECS=\"([^\"]+)\"").find(line)?.groupValues?.get(1)?.lowercase(Locale.US).orEmpty()
                // Declared codecs without any video codec mean an audio-only variant
                val audioOnly = codecs.isNotBlank() && !codecs.contains("avc") && !codecs.contains("hev") && !codecs.contains("hvc") && !codecs.contains("vp") && !codecs.contains("av01")
                val avgBw = Regex("AVERAGE-BANDWIDTH=(\\d+)").find(line)?.groupValues?.get(1)?.toLongOrNull()
                val peakBw = Regex("BANDWIDTH=(\\d+)").find(line)?.groupValues?.get(1)?.toLongOrNull()
                // Estimate the average from the peak bandwidth when it is not given
                val averageBandwidth = avgBw ?: peakBw?.let { (it * 0.82).toLong() }
                // Audio-only entries and those averaging under 180,000 bits per second are
                // skipped.
                if (audioOnly || (averageBandwidth != null && averageBandwidth < 180_000L)) continue
                val resMatch = Regex("RESOLUTION=(\\d+)x(\\d+)").find(line)
                // A height named on the line stands alone, not inside a number such as a bandwidth.
                fun names(height: String) = Regex("(?<![\\d.])$height(?!\\d)").containsMatchIn(line)
                // The height comes from RESOLUTION first, then from a named height, then from the
                // bandwidth bands. For example, an average of 820,000 with neither of the first
                // two gives 480.
                val videoHeight = resMatch?.groupValues?.get(2)?.toIntOrNull()
                    ?: when {
                        names("360") -> 360
                        names("480") -> 480
                        names("720") -> 720
                        names("1080") -> 1080
                        averageBandwidth != null && averageBandwidth < 500_000L -> 360
                        averageBandwidth != null && averageBandwidth < 900_000L -> 480
                        averageBandwidth != null && averageBandwidth < 1_750_000L -> 720
                        else -> 1080
                    }
                // Only a RESOLUTION value can fall below 240, since every fallback is at least
                // 360.
                if (videoHeight < 240) continue
                // Without a RESOLUTION, the width assumes 16:9: a height of 720 gives 1280.
                val videoWidth = resMatch?.groupValues?.get(1)?.toIntOrNull() ?: (videoHeight * 16 / 9)
                // This table is used only when the line has neither AVERAGE-BANDWIDTH nor
                // BANDWIDTH.
                val bandwidth = averageBandwidth ?: when {
                    videoHeight <= 360 -> 340_000L
                    videoHeight <= 480 -> 620_000L
                    videoHeight <= 720 -> 1_150_000L
                    else -> 1_750_000L
                }
                // The variant URI is the next non-empty, non-tag line
                for (j in i + 1 until lines.size) {
                    val target = lines[j].trim()
                    if (target.isNotEmpty() && !target.startsWith("#")) {
                        // A tag with no URI line after it adds no variant.
                        extractedVariants.add(RawVariant(videoWidth, videoHeight, bandwidth, MovieDownloadManager.resolveUrl(resolvedPlaylistUrl, target)))
                        break
                    }
                }
            }
            // Master playlists rarely carry durations; read the first variant's media playlist instead
            if (exactTotalSeconds < 300.0 && extractedVariants.isNotEmpty()) {
                try {
                    MovieDownloadManager.fetchWithSmartHeaders(MovieDownloadManager.segmentDownloadClient, extractedVariants.first().url, resolvedPlaylistUrl).use { mediaResponse ->
                        val mediaText = mediaResponse.body?.string().orEmpty()
                        // The media playlist's duration replaces the earlier one only if it
                        // reaches 300 seconds; otherwise the earlier value stays.
                        exactTotalSeconds = MovieDownloadManager.parsePlaylistDurationSeconds(mediaText).takeIf { it >= 300.0 } ?: exactTotalSeconds
                    }
                } catch (e: Exception) {
                    // Keep the duration parsed so far
                }
            }
            Triple(resolvedPlaylistUrl, extractedVariants.toList(), exactTotalSeconds)
        } catch (e: Exception) {
            // Any failure, including a network error or an unreadable body, returns null, the same
            // as finding no stream.
            null
        }
    }
}
