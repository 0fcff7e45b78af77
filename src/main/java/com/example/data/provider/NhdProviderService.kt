/*
 * Adapts NHDAPI to ProviderService by passing every URL, host and referer call straight to
 * NhdApiManager. resolveStreamUrl reuses the embed builders, choosing TV or movie by isSeries. It
 * wraps the URL with a fixed Referer header rather than one from getRefererForUrl.
 */
package com.example.data.provider

import android.content.Context
import com.example.data.movie.NhdApiManager

object NhdProviderService : ProviderService {
    /**
     * Priority 1 ranks it ahead of ScreenScape's 2, and its id matches the NHDAPI branch in
     * MultiProviderManager.
     */
    override val metadata = ProviderMetadata(
        id = ProviderId.NHDAPI,
        name = "NHDAPI Official",
        badge = "Provider 1 (Kuu)",
        description = "Seva kuu ya NHDAPI yenye filamu zote, sauti nyingi, na ubora wa juu.",
        priority = 1
    )

    override fun buildMovieEmbedUrl(tmdbId: Int): String {
        return NhdApiManager.buildMovieEmbedUrl(tmdbId)
    }

    override fun buildTvEmbedUrl(tmdbId: Int, season: Int, episode: Int): String {
        return NhdApiManager.buildTvEmbedUrl(tmdbId, season, episode)
    }

    override fun buildMovieDownloadUrl(tmdbId: Int): String {
        return NhdApiManager.buildMovieDownloadUrl(tmdbId)
    }

    override fun buildTvDownloadUrl(tmdbId: Int, season: Int, episode: Int): String {
        return NhdApiManager.buildTvDownloadUrl(tmdbId, season, episode)
    }

    override fun isTrustedHost(host: String?): Boolean {
        return NhdApiManager.isTrustedHost(host)
    }

    override fun getRefererForUrl(url: String): String {
        return NhdApiManager.getRefererForUrl(url)
    }

    override suspend fun resolveStreamUrl(
        context: Context,
        tmdbId: Int,
        isSeries: Boolean,
        season: Int,
        episode: Int
    ): ResolvedStream {
        // For movies, season and episode are ignored. For series, they reach NhdApiManager as
        // given, without the clamping to 1 that ScreenScape applies.
        val url = if (isSeries) {
            buildTvEmbedUrl(tmdbId, season, episode)
        } else {
            buildMovieEmbedUrl(tmdbId)
        }
        return ResolvedStream(
            providerId = ProviderId.NHDAPI,
            streamUrl = url,
            headers = mapOf("Referer" to "https://nhdapi.st/")
        )
    }
}
