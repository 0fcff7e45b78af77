/*
 * Finds a playable stream URL for a download item by trying sources in a fixed order and stopping
 * at the first playable result. Unless caches are ignored, a cached stream that differs from the
 * caller's current URL is reused straight away. Otherwise an sNeN tag decides between film and TV
 * and supplies the season and episode. Provider embed URLs are then passed one by one to
 * extractStreamWithHeadlessWebView. If nothing playable turns up, NetworkInterruptedException is
 * thrown.
 */
package com.example.data.download

import android.content.Context
import com.example.data.movie.NhdApiManager
import com.example.data.movie.VidSrcExtractor
import com.example.data.provider.ScreenScapeProviderService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves a playable stream URL.
 * Tries cached streams, then NhdApiManager/ScreenScape providers, then VidSrc (films only).
 */
internal suspend fun MovieDownloadManager.extractLiveWorkingStream(
    context: Context,
    item: MovieDownloadItem,
    currentCandidateUrl: String,
    ignoreCachedStream: Boolean = false
): String = withContext(Dispatchers.IO) {
    if (!ignoreCachedStream) {
        // Only the first non-null entry is checked, in this order: master stream by tmdbId,
        // fallback by item id, then player stream by tmdbId. A later map is not consulted when an
        // earlier one holds an unplayable value.
        val candidate = activeMasterStreams[item.tmdbId] ?: fallbackStreamUrls[item.id] ?: activePlayerStreams[item.tmdbId]
        // The case-insensitive comparison skips the URL the caller is already retrying, so a
        // failing stream is not handed back.
        if (isPlayableStreamUrl(candidate) && !candidate.equals(currentCandidateUrl, ignoreCase = true)) {
            return@withContext candidate!!
        }
    }

    // The title is searched first, then the id, then the URL. For example, a title "Show S02E05"
    // gives season 2, episode 5.
    val seEpMatch = "s(\\d+)e(\\d+)".toRegex(RegexOption.IGNORE_CASE).find(item.title)
        ?: "s(\\d+)e(\\d+)".toRegex(RegexOption.IGNORE_CASE).find(item.id)
        ?: "s(\\d+)e(\\d+)".toRegex(RegexOption.IGNORE_CASE).find(currentCandidateUrl)

    // A URL containing "/tv/" but no tag is treated as TV at season 1, episode 1.
    val isTvShow = seEpMatch != null || currentCandidateUrl.contains("/tv/")
    val seasonNum = seEpMatch?.groupValues?.get(1)?.toIntOrNull() ?: 1
    val episodeNum = seEpMatch?.groupValues?.get(2)?.toIntOrNull() ?: 1

    // TV lookups use streamTmdbId, while films use tmdbId.
    val nxshaUrl = if (isTvShow) NhdApiManager.buildNxshaTvEmbedUrl(item.streamTmdbId, seasonNum, episodeNum) else NhdApiManager.buildNxshaMovieEmbedUrl(item.tmdbId)
    var freshStreamUrl: String? = extractStreamWithHeadlessWebView(context, nxshaUrl)

    if (!isPlayableStreamUrl(freshStreamUrl)) {
        val nhdPlayerDirectUrl = if (isTvShow) NhdApiManager.buildTvEmbedUrl(item.streamTmdbId, seasonNum, episodeNum) else NhdApiManager.buildMovieEmbedUrl(item.tmdbId, NhdApiManager.PlayerCustomization(streamProviderMode = NhdApiManager.StreamProviderMode.NHD_PLAYER_DIRECT))
        freshStreamUrl = extractStreamWithHeadlessWebView(context, nhdPlayerDirectUrl)
    }

    if (!isPlayableStreamUrl(freshStreamUrl)) {
        // For films, this attempt and the previous one differ only in streamProviderMode.
        val cloudBackupUrl = if (isTvShow) NhdApiManager.buildTvEmbedUrl(item.streamTmdbId, seasonNum, episodeNum) else NhdApiManager.buildMovieEmbedUrl(item.tmdbId, NhdApiManager.PlayerCustomization(streamProviderMode = NhdApiManager.StreamProviderMode.CLOUD_BACKUP))
        freshStreamUrl = extractStreamWithHeadlessWebView(context, cloudBackupUrl)
    }

    if (!isPlayableStreamUrl(freshStreamUrl)) {
        val screenScapeUrl = if (isTvShow) ScreenScapeProviderService.buildTvEmbedUrl(item.streamTmdbId, seasonNum, episodeNum) else ScreenScapeProviderService.buildMovieEmbedUrl(item.tmdbId)
        freshStreamUrl = extractStreamWithHeadlessWebView(context, screenScapeUrl)
    }

    if (!isTvShow && !isPlayableStreamUrl(freshStreamUrl)) {
        // VidSrc is asked for a film only (by its TMDB id), and the first HLS stream returned is taken.
        freshStreamUrl = VidSrcExtractor.extractHlsStreams(context, item.tmdbId).getOrNull()?.firstOrNull()
    }

    if (!isPlayableStreamUrl(freshStreamUrl)) {
        // No provider yielded a playable stream; report it as a network interruption.
        throw NetworkInterruptedException("Mfereji wa filamu haujapatikana. Hakikisha intaneti imewaka — itaendelea ulipoishia.")
    }
    freshStreamUrl!!
}
