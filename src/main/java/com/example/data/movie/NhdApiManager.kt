/*
 * Builds the embed and download URLs for a TMDB id from the NHD and nxsha base URLs in
 * BuildConfig, and hands two of the three provider modes to ScreenScapeProviderService. It also
 * matches hosts and picks a Referer against those bases. Progress per title lives in the
 * nhd_continue_watching preferences as a started_ time and a progress_ fraction, which
 * getContinueWatchingProgress joins into the continue-watching list.
 */
package com.example.data.movie

import android.content.Context
import com.example.BuildConfig
import com.example.data.provider.ScreenScapeProviderService

/**
 * The NHD embed/download sources (and their nxsha mirror) for a TMDB title, and the
 * continue-watching record the player keeps per title.
 */
object NhdApiManager {

    /** Which of the sources an embed URL points at. */
    enum class StreamProviderMode { NHD_PRIMARY, NHD_PLAYER_DIRECT, CLOUD_BACKUP }

    /**
     * serverIndex only reaches the URL in NHD_PRIMARY mode, as the value of its server query.
     */
    data class PlayerCustomization(
        val streamProviderMode: StreamProviderMode = StreamProviderMode.NHD_PRIMARY,
        val serverIndex: Int = 1
    )

    private const val PREFS = "nhd_continue_watching"

    private val nhdBase get() = BuildConfig.NHD_API_BASE_URL
    private val nxshaBase get() = BuildConfig.NXSHA_BASE_URL

    fun buildMovieEmbedUrl(tmdbId: Int, customization: PlayerCustomization = PlayerCustomization()): String =
        when (customization.streamProviderMode) {
            // With NHD base B, id 550 and the default customization give
            // B/embed/movie/550?server=1.
            StreamProviderMode.NHD_PRIMARY -> "$nhdBase/embed/movie/$tmdbId?server=${customization.serverIndex}"
            StreamProviderMode.NHD_PLAYER_DIRECT -> ScreenScapeProviderService.buildSuperEmbedMovieUrl(tmdbId)
            StreamProviderMode.CLOUD_BACKUP -> ScreenScapeProviderService.buildBackupMovieEmbedUrl(tmdbId)
        }

    fun buildTvEmbedUrl(tmdbId: Int, season: Int, episode: Int, customization: PlayerCustomization = PlayerCustomization()): String =
        when (customization.streamProviderMode) {
            // A season or episode below 1 becomes 1 in NHD URLs; the other two modes get the
            // values as passed.
            StreamProviderMode.NHD_PRIMARY -> "$nhdBase/embed/tv/$tmdbId/${season.coerceAtLeast(1)}/${episode.coerceAtLeast(1)}?server=${customization.serverIndex}"
            StreamProviderMode.NHD_PLAYER_DIRECT -> ScreenScapeProviderService.buildTvEmbedUrl(tmdbId, season, episode)
            StreamProviderMode.CLOUD_BACKUP -> ScreenScapeProviderService.buildBackupTvEmbedUrl(tmdbId, season, episode)
        }

    fun buildMovieDownloadUrl(tmdbId: Int): String = "$nhdBase/dl/movie/$tmdbId"

    fun buildTvDownloadUrl(tmdbId: Int, season: Int, episode: Int): String =
        "$nhdBase/dl/tv/$tmdbId/${season.coerceAtLeast(1)}/${episode.coerceAtLeast(1)}"

    fun buildNxshaMovieEmbedUrl(tmdbId: Int): String = "$nxshaBase/embed/movie/$tmdbId"

    fun buildNxshaTvEmbedUrl(tmdbId: Int, season: Int, episode: Int): String =
        "$nxshaBase/embed/tv/$tmdbId/${season.coerceAtLeast(1)}/${episode.coerceAtLeast(1)}"

    fun isTrustedHost(host: String?): Boolean {
        val h = host?.lowercase() ?: return false
        // A host passes when it equals, or is a subdomain of, the host of the NHD, nxsha or
        // backend base URL. With base host h, cdn.h passes but xh doesn't, since the dot is
        // required.
        return listOf(java.net.URI(nhdBase).host, java.net.URI(nxshaBase).host, java.net.URI(BuildConfig.RENDER_API_BASE_URL).host)
            .any { h == it || h.endsWith(".$it") }
    }

    /**
     * Any URL mentioning nxsha, in any letter case, gets the nxsha base plus a slash as its
     * Referer; every other URL gets the NHD base.
     */
    fun getRefererForUrl(url: String): String =
        if (url.contains("nxsha", ignoreCase = true) || url.startsWith(nxshaBase)) "$nxshaBase/" else "$nhdBase/"

    /** Records that [tmdbId] was started now; its saved progress, if any, is kept. */
    fun markMovieStarted(context: Context, tmdbId: Int) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Rewriting progress with its own value, or 0 when absent, keeps it and makes sure every
        // started title has a progress key.
        prefs.edit()
            .putLong("started_$tmdbId", System.currentTimeMillis())
            .putFloat("progress_$tmdbId", prefs.getFloat("progress_$tmdbId", 0f))
            .apply()
    }

    /** Saves how far (0..1) [tmdbId] was watched. */
    fun saveProgress(context: Context, tmdbId: Int, progress: Float) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putFloat("progress_$tmdbId", progress.coerceIn(0f, 1f))
            .apply()
    }

    /** Titles started and not finished, most recently started first, with their progress. */
    fun getContinueWatchingProgress(context: Context): List<Pair<Int, Float>> {
        // A title appears only once markMovieStarted has run for it; started_ keys whose id
        // doesn't parse as an Int are skipped.
        val all = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).all
        return all.keys.filter { it.startsWith("started_") }
            .mapNotNull { key ->
                val id = key.removePrefix("started_").toIntOrNull() ?: return@mapNotNull null
                val progress = all["progress_$id"] as? Float ?: 0f
                // Progress of 0.95 or more counts as finished and drops the title, so 0.4 stays
                // and 0.96 is gone. The stored start time then sorts the rest, newest first.
                if (progress >= 0.95f) null else Triple(id, progress, all[key] as? Long ?: 0L)
            }
            .sortedByDescending { it.third }
            .map { it.first to it.second }
    }
}
