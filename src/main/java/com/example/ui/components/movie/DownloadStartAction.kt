/*
 * Acts as a click handler that, when invoked, reads the current series, season, episode and
 * night-mode state to build a title and stream URL. It then either queues the download for the
 * night scheduler or starts it now. After an immediate start, supporters finish at once. For
 * everyone else, the finishing callbacks are parked in pending state and the reward ad dialog flag
 * is raised, so whoever owns that dialog must run the pending action.
 */
package com.example.ui.components.movie

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.data.donation.SonicPesaDonationManager
import com.example.data.download.DownloadQualityOption
import com.example.data.download.MovieDownloadManager
import com.example.data.download.NightDownloadScheduler
import com.example.data.download.NightQueueEntry
import com.example.data.movie.NhdApiManager
import com.example.model.movie.MovieItem

/**
 * Kinaanza upakuaji mara moja (au kuuweka kwenye foleni ya usiku), kisha kinaonyesha
 * rewarded ad. Ikiwa mtumiaji ni SonicPesa Supporter hakuoni chochote — ad inaruka
 * kiotomatiki.
 */
internal class DownloadStartAction(
    private val movie: MovieItem,
    private val opt: DownloadQualityOption,
    private val initialStreamUrl: String?,
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val onDownloadStarted: () -> Unit,
    private val isSeriesState: MutableState<Boolean>,
    private val seasonState: MutableIntState,
    private val episodeState: MutableIntState,
    private val nightModeEnabledState: MutableState<Boolean>,
    private val pendingDownloadActionState: MutableState<(() -> Unit)?>,
    private val showRewardAdDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // State is read on each invocation, so a series at season 2, episode 5 yields "<title>
        // S2E5", with no zero padding.
        val displayTitle = if (isSeriesState.value) {
            "${movie.title} S${seasonState.intValue}E${episodeState.intValue}"
        } else {
            movie.title
        }
        // The same series flag picks the TV embed link with season and episode; otherwise the
        // movie embed link is used.
        val embedUrl = if (isSeriesState.value) {
            NhdApiManager.buildNxshaTvEmbedUrl(movie.tmdbId, seasonState.intValue, episodeState.intValue)
        } else {
            NhdApiManager.buildNxshaMovieEmbedUrl(movie.tmdbId)
        }
        // Tumia [opt.variantStreamUrl] kama ipo, vinginevyo [initialStreamUrl]
        // (ikiwa si tupu), vinginevyo embed URL.
        val streamUrl = opt.variantStreamUrl ?: initialStreamUrl?.takeIf { it.isNotBlank() } ?: embedUrl
        // 🌙 Ikiwa mtumiaji amewasha hali ya usiku — weka kwenye foleni ya
        // NightDownloadScheduler badala ya kuanza sasa.
        if (nightModeEnabledState.value) {
            // The entry carries the stream URL already chosen, so with no variant and a blank
            // initial URL the embed link is what gets queued.
            NightDownloadScheduler.enqueue(
                context,
                NightQueueEntry(
                    tmdbId = movie.tmdbId,
                    title = displayTitle,
                    posterUrl = movie.posterUrl,
                    downloadUrl = streamUrl,
                    option = opt,
                ),
            )
            Toast.makeText(
                context,
                "🌙 $displayTitle (${opt.name}) itapakuliwa saa ${NightDownloadScheduler.formatStartLabel(context)} usiku",
                Toast.LENGTH_LONG,
            ).show()
            // This is the only callback in the night branch: onDownloadStarted is not called and
            // no ad state is touched.
            onDismiss()
        } else {
            // Anzisha upakuaji mara moja
            MovieDownloadManager.startDownload(
                context = context,
                tmdbId = movie.tmdbId,
                title = displayTitle,
                posterUrl = movie.posterUrl,
                sourceUrl = streamUrl,
                qualityOption = opt,
            )
            // Shown right after startDownload returns and before any ad, so the message appears
            // whether or not the user is a supporter.
            Toast.makeText(
                context,
                "Upakuaji wa ${opt.name} (${opt.estimatedSizeFormatted}) umeanza!",
                Toast.LENGTH_LONG,
            ).show()
            // Supporter hawaonyeshwi ad; wengine wanaonyeshwa ad kwanza na
            // hatua iliyobaki inahifadhiwa kama pending action.
            if (SonicPesaDonationManager.isSupporter.value) {
                onDownloadStarted()
                onDismiss()
            } else {
                // The lambda captures both callbacks so they run in the same order as the
                // supporter path whenever the holder of this state invokes it.
                pendingDownloadActionState.value = {
                    onDownloadStarted()
                    onDismiss()
                }
                // Raised only after the pending action is stored, so the action is already set
                // when the flag turns true.
                showRewardAdDialogState.value = true
            }
        }
    }
}
