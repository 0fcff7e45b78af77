/*
 * Defines what each provider implements: embed and download URL builders, host and referer checks,
 * and a suspend resolver whose isSeries defaults to false and whose season and episode default to
 * 1.
 */
package com.example.data.provider

import android.content.Context

interface ProviderService {
    val metadata: ProviderMetadata

    fun buildMovieEmbedUrl(tmdbId: Int): String
    fun buildTvEmbedUrl(tmdbId: Int, season: Int, episode: Int): String

    fun buildMovieDownloadUrl(tmdbId: Int): String
    fun buildTvDownloadUrl(tmdbId: Int, season: Int, episode: Int): String

    fun isTrustedHost(host: String?): Boolean
    fun getRefererForUrl(url: String): String

    suspend fun resolveStreamUrl(
        context: Context,
        tmdbId: Int,
        isSeries: Boolean = false,
        season: Int = 1,
        episode: Int = 1
    ): ResolvedStream
}
