/*
 * Builds 360p to 1080p download options from direct MP4 sources listed by an encrypted sources
 * API. The query JSON is encrypted and sent with a browser User-Agent and a referer, and the
 * response's _hash field is decrypted into a sources array. Each source is reduced to a height,
 * URL, label and audio score, and the best one is picked per tier. The chosen URLs are probed for
 * exact sizes at the same time. Tiers whose size is 5,000,000 bytes or less borrow a neighbouring
 * tier's URL and size before the result goes to buildSystemQualityOptions.
 */
package com.example.data.download

import com.example.BuildConfig
import java.net.URLEncoder
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import okhttp3.Request
import org.json.JSONObject

internal suspend fun MovieDownloadManager.fetchNxshaDirectMp4Qualities(
    tmdbId: Int,
    isSeries: Boolean,
    season: Int,
    episode: Int,
    runtimeLabel: String?
): List<DownloadQualityOption>? {
    // A non-positive id returns null before any network call.
    if (tmdbId <= 0) return null

    return try {
        val q = JSONObject().also {
            it.put("provider", "mahalala")
            it.put("tmdbId", tmdbId.toString())
            it.put("imdb_id", "")
            it.put("type", if (isSeries) "tv" else "movie")
            // The query clamps season and episode to at least 1, while the referer uses the raw
            // values.
            it.put("season", season.coerceAtLeast(1).toString())
            it.put("episode", episode.coerceAtLeast(1).toString())
            it.put("method", "dl")
        }
        // URL-encoding keeps the encrypted text intact as the single q parameter value.
        val enc = URLEncoder.encode(MovieDownloadManager.encryptNxshaQuery(q), "UTF-8")
        val referer = if (isSeries) {
            "${BuildConfig.NXSHA_BASE_URL}/dl/tv/$tmdbId/$season/$episode"
        } else {
            "${BuildConfig.NXSHA_BASE_URL}/dl/movie/$tmdbId"
        }
        val req = Request.Builder()
            .url("${BuildConfig.NXSHA_BASE_URL}/api/sources?q=$enc")
            .header(
                "User-Agent",
                "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
            )
            .header("Referer", referer)
            .header("Accept", "application/json")
            .build()
        // An unsuccessful response makes the hash null.
        val hash = MovieDownloadManager.segmentDownloadClient.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) return@use null
            JSONObject(resp.body?.string().orEmpty()).optString("_hash")
        }
        val inner = MovieDownloadManager.decryptNxshaHash(hash) ?: return null
        val arr = inner.optJSONArray("sources") ?: return null
        if (arr.length() == 0) return null
        val list = mutableListOf<MovieDownloadManager.NxshaMp4Source>()
        for (i in 0 until arr.length()) {
            val s = arr.optJSONObject(i) ?: continue
            val url = s.optString("url")
            if (!url.startsWith("http", ignoreCase = true)) continue
            // The quality field is used first, then label, then an empty string.
            val label = s.optString("quality", s.optString("label", "")).trim()
            val lo = label.lowercase(Locale.US)
            // The first matching token sets the height, and labels with no known token are
            // skipped.
            val h = when {
                lo.contains("360p") -> 360
                lo.contains("480p") -> 480
                lo.contains("720p") -> 720
                lo.contains("1080p") -> 1080
                else -> continue
            }
            // Spaces are required around "sub", so "720p Sub: French" scores 80 while "Subtitled"
            // alone scores 40.
            val score = when {
                lo.contains("original audio") || lo.contains("english") -> 100
                lo.contains(" sub ") || lo.contains(" sub:") -> 80
                else -> 40
            }
            list.add(
                MovieDownloadManager.NxshaMp4Source(
                    h,
                    url,
                    label,
                    score
                )
            )
        }
        if (list.isEmpty()) return null
        // Picks an exact-height match with the best audio, otherwise the nearest height; with only
        // 480 and 1080 present, pick(720) returns 480 (240 away versus 360).
        fun pick(targetH: Int): MovieDownloadManager.NxshaMp4Source? {
            return list.filter { it.height == targetH }.maxByOrNull { it.audioScore }
                ?: list.sortedWith(
                    compareBy<MovieDownloadManager.NxshaMp4Source> { abs(it.height - targetH) }
                        .thenByDescending { it.audioScore }
                ).firstOrNull()
        }

        val s360 = pick(360) ?: return null
        val s480 = pick(480) ?: s360
        val s720 = pick(720) ?: s480
        val s1080 = pick(1080) ?: s720

        // Tiers sharing a source are probed only once.
        val urls = listOf(s360.url, s480.url, s720.url, s1080.url).distinct()
        val exact = coroutineScope {
            // Each URL is also passed as its own ref argument.
            urls.map { u -> async { u to MovieDownloadManager.probeSegmentExactSize(u, u) } }.awaitAll().toMap()
        }

        fun MovieDownloadManager.NxshaMp4Source.bytesOf(): Long = exact[url] ?: -1L
        val b360 = s360.bytesOf()
        val b480 = s480.bytesOf()
        val b720 = s720.bytesOf()
        val b1080 = s1080.bytesOf()
        // Sizes at or below 5,000,000 bytes, including -1 for failed probes, count as unusable.
        if (b360 <= 5_000_000L && b480 <= 5_000_000L) return null
        // With b360 = -1 and b480 = 300 MB, both low tiers report 300 MB and download the 480p
        // URL.
        val actual360 = if (b360 > 5_000_000L) b360 else b480
        val actual480 = if (b480 > 5_000_000L) b480 else b360
        // Each tier downloads the source its size was taken from.
        val url360 = if (b360 > 5_000_000L) s360.url else s480.url
        val url480 = if (b480 > 5_000_000L) s480.url else s360.url

        // Fall back to the 480p source for 720p when 720p is missing, or is an oversized non-original-audio file
        val use480for720 = b720 <= 5_000_000L ||
            (s720.audioScore < 100 && b720 > 1_350_000_000L && actual480 in 150_000_000L..900_000_000L)
        val representedUrl720 = if (use480for720) url480 else s720.url
        val actual720 = if (use480for720) actual480 else b720
        // When 1080p is unusable, it reuses whatever 720p resolved to.
        val representedUrl1080 = if (b1080 > 5_000_000L) s1080.url else representedUrl720
        val actual1080 = if (b1080 > 5_000_000L) b1080 else actual720

        MovieDownloadManager.buildSystemQualityOptions(
            actual360, actual480, actual720, actual1080,
            null, null, null, null,
            url360, url480, representedUrl720, representedUrl1080,
            runtimeLabel, true
        )
    } catch (e: Exception) {
        null
    }
}
