/*
 * Finds a playable stream for one movie and passes it to feedStreamToExo, together with the
 * player, WebView reference and shared state given to this class. The VidSrc HLS extractor is
 * tried first with the TMDB id. If it yields no URL or throws, the scraper is queried with the id
 * and title. If neither produces a URL, nothing is fed and the state is left unchanged.
 */
package com.example.ui.player

import android.content.Context
import android.webkit.WebView

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

import com.example.data.movie.VidSrcExtractor
import com.example.data.scraper.ScraperRepository
import com.example.model.movie.MovieItem
import kotlinx.coroutines.CancellationException

class MoviePlayerStreamResolver(
    private val context: Context,
    private val movie: MovieItem,
    private val activity: ComponentActivity,
    private val activeServer: MovieServerOption,
    private val exoPlayer: ExoPlayer?,
    private val webViewRef: MutableState<WebView?>,
    private val activeStreamUrl: MutableState<String?>,
    private val isBuffering: MutableState<Boolean>
) {
    suspend fun resolve() {
        // Try native VidSrc extractor first
        try {
            val nativeRes = VidSrcExtractor.extractHlsStreams(context, movie.tmdbId)
            // Only the first extracted URL is used; a failed Result or an empty list gives null,
            // which falls through to the scraper.
            val m3u8Url = nativeRes.getOrNull()?.firstOrNull()

            if (!m3u8Url.isNullOrBlank()) {
                feedStreamToExo(
                    activity, activeServer, exoPlayer, movie, webViewRef, activeStreamUrl, isBuffering, m3u8Url
                )
                return
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that stopping the calling coroutine ends resolution
            // instead of being treated as an extractor failure that starts the scraper.
            throw e
        } catch (e: Exception) {
            // Any extractor failure falls through to the scraper
        }

        // Fall back to the scraper repository
        try {
            val links = ScraperRepository().scrapeLinks(movie.tmdbId, movie.title).getOrNull()
            // Only the first scraped link is tried, and a blank URL counts as no result.
            val fallbackUrl = links?.firstOrNull()?.url
            if (!fallbackUrl.isNullOrBlank()) {
                feedStreamToExo(
                    activity, activeServer, exoPlayer, movie, webViewRef, activeStreamUrl, isBuffering, fallbackUrl
                )
            }
        } catch (e: Exception) {
            // No stream could be resolved
        }
    }
}
