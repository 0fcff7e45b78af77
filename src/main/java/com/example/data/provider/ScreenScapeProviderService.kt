/*
 * Implements ProviderService with URLs built from BuildConfig base values, which are read once
 * when the object initializes. Primary embeds use the VIDLINK base, and extra builders cover the
 * TWO_EMBED and NHD player bases. Download URLs use a fixed nhdapi host. resolveStreamUrl picks
 * the movie or TV embed and derives its Referer by passing that URL through getRefererForUrl.
 */
package com.example.data.provider

import android.content.Context
import com.example.BuildConfig

object ScreenScapeProviderService : ProviderService {
    override val metadata = ProviderMetadata(
        id = ProviderId.SCREENSCAPE,
        name = "ScreenScape Cloud",
        badge = "Provider 2 (Hifadhi)",
        description = "Mfumo wa ScreenScape wenye vyanzo rasmi vya Cloud (VidLink Pro, 2Embed, NHDAPI).",
        priority = 2
    )

    /**
     * Bases are interpolated as given, so a trailing slash yields a double slash in each built
     * URL.
     */
    private val NHD_PLAYER_BASE = BuildConfig.NHD_PLAYER_BASE_URL
    private val VIDLINK_BASE = BuildConfig.VIDLINK_BASE_URL
    private val TWO_EMBED_BASE = BuildConfig.TWO_EMBED_BASE_URL

    override fun buildMovieEmbedUrl(tmdbId: Int): String {
        return "$VIDLINK_BASE/movie/$tmdbId?autoplay=true"
    }

    override fun buildTvEmbedUrl(tmdbId: Int, season: Int, episode: Int): String {
        // Values below 1 become 1, so season 0 and episode -2 produce /tv/{id}/1/1.
        return "$VIDLINK_BASE/tv/$tmdbId/${season.coerceAtLeast(1)}/${episode.coerceAtLeast(1)}?autoplay=true"
    }

    fun buildBackupMovieEmbedUrl(tmdbId: Int): String {
        return "$TWO_EMBED_BASE/embed/$tmdbId"
    }

    fun buildBackupTvEmbedUrl(tmdbId: Int, season: Int, episode: Int): String {
        return "$TWO_EMBED_BASE/embedtv/$tmdbId&s=${season.coerceAtLeast(1)}&e=${episode.coerceAtLeast(1)}"
    }

    fun buildSuperEmbedMovieUrl(tmdbId: Int): String {
        return "$NHD_PLAYER_BASE/embed/movie/$tmdbId?autoplay=true"
    }

    /**
     * For equal arguments, this gives the same URLs as the two primary embed builders.
     */
    fun buildSmashyEmbedUrl(tmdbId: Int, isSeries: Boolean = false, season: Int = 1, episode: Int = 1): String {
        return if (isSeries) {
            "$VIDLINK_BASE/tv/${tmdbId}/${season.coerceAtLeast(1)}/${episode.coerceAtLeast(1)}?autoplay=true"
        } else {
            "$VIDLINK_BASE/movie/${tmdbId}?autoplay=true"
        }
    }

    override fun buildMovieDownloadUrl(tmdbId: Int): String {
        return "https://nhdapi.st/dl/movie/$tmdbId"
    }

    override fun buildTvDownloadUrl(tmdbId: Int, season: Int, episode: Int): String {
        return "https://nhdapi.st/dl/tv/$tmdbId/${season.coerceAtLeast(1)}/${episode.coerceAtLeast(1)}"
    }

    /**
     * Matching is case-insensitive on the input host. A suffix must follow a dot, so sub.nhdapi.st
     * matches but xnhdapi.st does not. The list, with its parsed URI hosts, is rebuilt on every
     * call.
     */
    override fun isTrustedHost(host: String?): Boolean {
        if (host == null) return false
        val h = host.lowercase()
        // A host is trusted when it is one of these domains or a subdomain of one.
        return listOf(
            "nhdapi.st", java.net.URI(NHD_PLAYER_BASE).host, java.net.URI(BuildConfig.RENDER_API_BASE_URL).host,
            "jwplayer.com", "jwpcdn.com", java.net.URI(VIDLINK_BASE).host, java.net.URI(TWO_EMBED_BASE).host,
            "cloudflare.com", "wsrv.nl"
        ).any { h == it || h.endsWith(".$it") }
    }

    override fun getRefererForUrl(url: String): String {
        val lower = url.lowercase()
        // These are substring checks taken in order. A URL containing both markers gets the first
        // branch, and any other URL falls back to the NHD player referer.
        return when {
            lower.contains("vidlink.pro") -> "https://vidlink.pro/"
            lower.contains("2embed.cc") -> "https://www.2embed.cc/"
            else -> "https://player.nhdapi.st/"
        }
    }

    override suspend fun resolveStreamUrl(
        context: Context,
        tmdbId: Int,
        isSeries: Boolean,
        season: Int,
        episode: Int
    ): ResolvedStream {
        val url = if (isSeries) {
            buildTvEmbedUrl(tmdbId, season, episode)
        } else {
            buildMovieEmbedUrl(tmdbId)
        }
        return ResolvedStream(
            providerId = ProviderId.SCREENSCAPE,
            streamUrl = url,
            headers = mapOf("Referer" to getRefererForUrl(url))
        )
    }
}
