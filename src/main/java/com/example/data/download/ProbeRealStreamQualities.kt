package com.example.data.download

import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun CoroutineScope.probeRealStreamQualities(
    tmdbId: Int,
    isSeries: Boolean,
    season: Int,
    episode: Int,
    initialStreamUrl: String?
): List<DownloadQualityOption> {
    val cacheKey = MovieDownloadManager.buildQualityCacheKey(tmdbId, isSeries, season, episode)
    val cached = MovieDownloadManager.probedQualityCache[cacheKey]
    // A cached list is reused only if every option is a verified stream with its own variant URL;
    // otherwise the streams are probed again.
    if (!cached.isNullOrEmpty() && cached.all { it.isVerifiedRealStream && !it.variantStreamUrl.isNullOrBlank() }) {
        return cached
    }

    val (metrics, directMp4Options, playlistData) = coroutineScope {
        StreamQualityProbe(isSeries, tmdbId, episode, season, initialStreamUrl).probe(this)
    }

    // Direct MP4 options from the server: keep them, annotated with the real size and runtime
    if (!directMp4Options.isNullOrEmpty()) {
        val resultOptions = directMp4Options.map { v ->
            v.copy(
                description = "Ukubwa halisi kutoka seva: ${v.estimatedSizeFormatted} • ${metrics.runtimeMinutes} dk"
            )
        }
        // Results for a non-positive tmdbId are never cached.
        if (tmdbId > 0) {
            MovieDownloadManager.probedQualityCache[cacheKey] = resultOptions
        }
        return resultOptions
    }

    // Otherwise estimate sizes from the playlist variants (if any), the duration and the bitrate factor
    val masterUrl: String? = playlistData?.first
    val variants: List<RawVariant> = playlistData?.second ?: emptyList()
    val durationSec: Double = playlistData?.third ?: 0.0
    // Playlist durations under 600 s are not used; the duration from metrics replaces them.
    val effectiveDuration: Double = if (durationSec >= 600.0) durationSec else metrics.exactDurationSec
    // Only the label is floored at 15 minutes, so 300 s shows "15 dk"; the sizes still use
    // effectiveDuration.
    val durationInMinutes = (effectiveDuration / 60.0).toInt().coerceAtLeast(15)
    val vbr = metrics.vbrComplexityFactor

    // Closest variant by height; ties go to the lower bandwidth
    fun matchVariant(targetHeight: Int): RawVariant? =
        variants.minByOrNull { abs(it.height - targetHeight) * 10_000_000L + it.bandwidth }

    val v360 = matchVariant(360)
    val v480 = matchVariant(480)
    val v720 = matchVariant(720)
    val v1080 = matchVariant(1080)

    // A matched variant only counts for a tier if its height is close enough
    val fit360 = v360?.takeIf { abs(it.height - 360) <= 80 }
    val fit480 = v480?.takeIf { abs(it.height - 480) <= 80 }
    val fit720 = v720?.takeIf { abs(it.height - 720) <= 120 }
    val fit1080 = v1080?.takeIf { abs(it.height - 1080) <= 180 }

    // Without a fitting variant, the base rate is scaled by vbr, then clamped. For example, vbr 2
    // gives 630,000, which is cut to 440,000.
    val br360 = (fit360?.bandwidth?.toDouble() ?: (315000.0 * vbr)).coerceIn(265_000.0, 440_000.0)
    val br480 = (fit480?.bandwidth?.toDouble() ?: (580000.0 * vbr)).coerceIn(485_000.0, 780_000.0)
    val br720 = (fit720?.bandwidth?.toDouble() ?: (1090000.0 * vbr)).coerceIn(920_000.0, 1_420_000.0)
    val br1080 = (fit1080?.bandwidth?.toDouble() ?: (1690000.0 * vbr)).coerceIn(1_460_000.0, 2_180_000.0)

    // Size = bitrate × duration, each tier at least a fixed multiple of the one below
    val floor360 = if (isSeries) 68L * 1024 * 1024 else 142L * 1024 * 1024
    // For 3,600 s at 1,090,000 bps, the size is 3,600 × 1,090,000 / 8 = 490,500,000 bytes.
    val real360 = (effectiveDuration * br360 / 8.0).toLong().coerceAtLeast(floor360)
    val real480 = (effectiveDuration * br480 / 8.0).toLong().coerceAtLeast((real360 * 1.55).toLong())
    val real720 = (effectiveDuration * br720 / 8.0).toLong().coerceAtLeast((real480 * 1.65).toLong())
    // The cap applies after the 1.42× floor, so the cap wins when the two conflict.
    val real1080 = (effectiveDuration * br1080 / 8.0).toLong().coerceAtLeast((real720 * 1.42).toLong())
        .coerceAtMost(1_480_000_000L)

    val res360 = fit360?.let { "${it.width} x ${it.height}" } ?: "640 x 360"
    val res480 = fit480?.let { "${it.width} x ${it.height}" } ?: "854 x 480"
    val res720 = fit720?.let { "${it.width} x ${it.height}" } ?: "1280 x 720"
    val res1080 = fit1080?.let { "${it.width} x ${it.height}" } ?: "1920 x 1080"

    // URLs use the nearest variant even when it fails the fit tolerance; masterUrl is used only
    // when there is no variant at all.
    val options = MovieDownloadManager.buildSystemQualityOptions(
        real360, real480, real720, real1080,
        res360, res480, res720, res1080,
        v360?.url ?: masterUrl, v480?.url ?: masterUrl, v720?.url ?: masterUrl, v1080?.url ?: masterUrl,
        "$durationInMinutes dk",
        true
    )

    if (tmdbId > 0) {
        MovieDownloadManager.probedQualityCache[cacheKey] = options
    }
    return options
}
