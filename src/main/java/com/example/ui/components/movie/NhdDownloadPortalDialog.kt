/*
 * Shows a near-full-width dialog for downloading one title, with two tabs: a list of quality
 * options and an embedded download web page. The list starts from the estimates of
 * MovieDownloadManager.getQualityOptions, and probeRealStreamQualities replaces them when it
 * returns anything. Changing season or episode rebuilds the estimates and probes again. Both tabs
 * funnel into DownloadStartAction, built from the shared state: series flag, season, episode,
 * night switch, pending action and ad flag. When the ad flag is set, a second dialog shows an ad
 * page, and a continue button appears only after a six-second countdown. That button runs and then
 * clears the pending action.
 */
package com.example.ui.components.movie

import android.annotation.SuppressLint
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.BuildConfig
import com.example.data.download.DownloadQualityOption
import com.example.data.download.MovieDownloadManager
import com.example.data.download.NightDownloadScheduler
import com.example.data.download.probeRealStreamQualities
import com.example.model.movie.MovieItem
import com.example.ui.i18n.AppStrings
import com.example.ui.theme.brandDarkBg
import com.example.ui.theme.brandDarkSurface
import com.example.ui.theme.brandElectricPurple
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.glassBorder
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * The download portal of a title: its qualities with their sizes (probed from the real streams),
 * or the nxsha download page; a pick downloads now (after the reward ad, which supporters skip)
 * or joins the night queue.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun NhdDownloadPortalDialog(
    movie: MovieItem,
    isSeries: Boolean,
    onDismiss: () -> Unit,
    onNavigate: () -> Unit
) {
    val context = LocalContext.current
    val strings = AppStrings.current
    // Because remember has no key, isSeriesState keeps the first isSeries for the dialog's
    // lifetime. The layout below reads the isSeries parameter directly.
    val isSeriesState = remember { mutableStateOf(isSeries) }
    // Season and episode start at 1 and are shared MutableIntStates. NumberStepper writes them,
    // and the qualities remember and the probe effect are keyed on their values.
    val season = remember { mutableIntStateOf(1) }
    val episode = remember { mutableIntStateOf(1) }
    val nightModeEnabled = remember { mutableStateOf(false) }
    // Holds a deferred download that the ad dialog's continue button invokes and then clears; null
    // means nothing is waiting.
    val pendingDownloadAction = remember { mutableStateOf<(() -> Unit)?>(null) }
    val showRewardAdDialog = remember { mutableStateOf(false) }
    var selectedTab by remember { mutableStateOf(NhdDownloadViewTab.DIRECT_QUALITY) }
    // Looked up in activePlayerStreams by tmdbId on every recomposition. A missing entry becomes
    // an empty string, which the probe call turns into null.
    val initialStreamUrl = MovieDownloadManager.activePlayerStreams[movie.tmdbId] ?: ""

    // Keyed on tmdbId, season and episode, so picking another episode resets the list to fresh
    // estimates before the probe replaces them. The first argument is 45 for series and 110
    // otherwise.
    var qualities by remember(movie.tmdbId, season.intValue, episode.intValue) {
        mutableStateOf(
            MovieDownloadManager.getQualityOptions(
                if (isSeries) 45 else 110, movie.tmdbId, isSeries, season.intValue, episode.intValue
            )
        )
    }
    // Starts true, so the spinner shows on the first frame, before the effect has run.
    var isProbing by remember { mutableStateOf(true) }
    // The effect restarts whenever tmdbId, season or episode changes, cancelling the previous
    // probe. Each new run sets isProbing back to true.
    LaunchedEffect(movie.tmdbId, season.intValue, episode.intValue) {
        isProbing = true
        try {
            // The probe runs on the IO dispatcher inside coroutineScope, so any child coroutines
            // it starts finish or fail before withContext returns.
            val probed = withContext(Dispatchers.IO) {
                coroutineScope {
                    probeRealStreamQualities(
                        movie.tmdbId, isSeries, season.intValue, episode.intValue, initialStreamUrl.ifBlank { null }
                    )
                }
            }
            // An empty probe result keeps the estimated list on offer.
            if (probed.isNotEmpty()) qualities = probed
        } catch (e: CancellationException) {
            // Cancellation is rethrown, so a superseded or disposed run stops here. The generic
            // catch can't swallow it, and the run never reaches the isProbing reset.
            throw e
        } catch (e: Exception) {
            // The estimated qualities stay on offer.
        }
        // This line is reached after success, an empty result or any other exception, so the
        // spinner stops in every case except cancellation.
        isProbing = false
    }

    // This local helper binds all the dialog state into a DownloadStartAction for one option and
    // stream URL. The web tab invokes its result at once.
    fun startAction(opt: DownloadQualityOption, streamUrl: String) = DownloadStartAction(
        movie, opt, streamUrl, context, onDismiss, onNavigate, isSeriesState, season, episode,
        nightModeEnabled, pendingDownloadAction, showRewardAdDialog
    )

    // usePlatformDefaultWidth = false lets the Surface span the screen minus 14 dp on each side,
    // capped at 640 dp tall.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp)
                .heightIn(max = 640.dp)
                .testTag("download_portal"),
            shape = RoundedCornerShape(22.dp),
            color = brandDarkBg,
            border = BorderStroke(1.3.dp, brandNeonCyan.copy(alpha = 0.6f))
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(strings.selectVideoSizeTitle, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                        Text(movie.title, color = brandNeonCyan, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, contentDescription = strings.closeBtn, tint = textSecondary) }
                }
                // The chips only set selectedTab; the when block below picks the content from it.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(
                        selected = selectedTab == NhdDownloadViewTab.DIRECT_QUALITY,
                        onClick = { selectedTab = NhdDownloadViewTab.DIRECT_QUALITY },
                        label = { Text("Ubora wa Video", maxLines = 1) }
                    )
                    FilterChip(
                        selected = selectedTab == NhdDownloadViewTab.NXSHA_WEB,
                        onClick = { selectedTab = NhdDownloadViewTab.NXSHA_WEB },
                        label = { Text("Ukurasa wa Wavuti", maxLines = 1) }
                    )
                }
                // Steppers appear only for series, so for movies season and episode stay at 1 in
                // every call below.
                if (isSeries) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        NumberStepper(strings.seasonLabel, season)
                        Spacer(Modifier.width(12.dp))
                        NumberStepper(strings.episodeLabel, episode)
                    }
                }
                // The switch only flips nightModeEnabled, which the start actions read. The label
                // shows the start time that NightDownloadScheduler formats for this context.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "🌙 Pakua usiku (saa ${NightDownloadScheduler.formatStartLabel(context)})",
                        color = textPrimary,
                        fontSize = 12.5.sp,
                        modifier = Modifier.weight(1f)
                    )
                    Switch(
                        checked = nightModeEnabled.value,
                        onCheckedChange = { nightModeEnabled.value = it },
                        modifier = Modifier.testTag("night_mode_switch")
                    )
                }
                Spacer(Modifier.height(6.dp))
                when (selectedTab) {
                    NhdDownloadViewTab.DIRECT_QUALITY -> {
                        // While probing, the spinner sits above the list, and the estimated
                        // options stay clickable.
                        if (isProbing) {
                            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(bottom = 6.dp)) {
                                CircularProgressIndicator(color = brandNeonCyan, strokeWidth = 2.dp, modifier = Modifier.size(16.dp))
                                Spacer(Modifier.width(8.dp))
                                Text(strings.calculatingStreamSizes, color = textSecondary, fontSize = 11.5.sp)
                            }
                        }
                        // QualityItemContent gets the current list and every piece of shared
                        // state. Each LazyColumn index then calls its Content.
                        val itemContent = QualityItemContent(
                            qualities, movie, initialStreamUrl, context, onDismiss, onNavigate, isSeriesState,
                            season, episode, nightModeEnabled, pendingDownloadAction, showRewardAdDialog
                        )
                        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            items(qualities.size) { index -> with(itemContent) { Content(index) } }
                        }
                    }
                    NhdDownloadViewTab.NXSHA_WEB -> {
                        // The series path adds season and episode: tmdbId 1399, season 2, episode
                        // 3 gives /dl/tv/1399/2/3. Movies use /dl/movie/<tmdbId>.
                        val pageUrl = if (isSeries) {
                            "${BuildConfig.NXSHA_BASE_URL}/dl/tv/${movie.tmdbId}/${season.intValue}/${episode.intValue}"
                        } else {
                            "${BuildConfig.NXSHA_BASE_URL}/dl/movie/${movie.tmdbId}"
                        }
                        PortalWebView(pageUrl) { url, quality ->
                            // A link picked on the page downloads at the tier nearest its label.
                            val height = Regex("(\\d{3,4})p").find(quality)?.groupValues?.get(1)?.toIntOrNull() ?: 720
                            // Picks the option with the smallest height difference. With 480, 720
                            // and 1080 listed in that order, a 900 label gives 420, 180 and 180,
                            // and minByOrNull keeps the first minimum, 720. An empty list drops
                            // the link.
                            val nearest = qualities.minByOrNull { abs(it.targetHeight - height) } ?: return@PortalWebView
                            // The option's variantStreamUrl is replaced by the page's link, and
                            // the same link is passed as the stream URL.
                            startAction(nearest.copy(variantStreamUrl = url), url).invoke()
                        }
                    }
                }
            }
        }
    }

    if (showRewardAdDialog.value) {
        // The reward ad: its page shows for 6 seconds before the user can go on; the download
        // has already started.
        val adWebView = remember { mutableStateOf<WebView?>(null) }
        // These remembers sit inside the if, so the holder and the countdown reset to fresh values
        // each time the ad dialog reopens.
        var adSecondsLeft by remember { mutableIntStateOf(6) }
        // AdWebViewDisposable supplies the effect's result, and its dispose step runs with the
        // WebView holder when the ad dialog leaves composition.
        DisposableEffect(Unit) { AdWebViewDisposable(adWebView) }
        // Runs once per appearance and decrements once a second until 0, so 6 ticks take about six
        // seconds.
        LaunchedEffect(Unit) { while (adSecondsLeft > 0) { delay(1000); adSecondsLeft-- } }
        // onDismissRequest is empty, so back presses and outside taps leave the ad open. Only the
        // continue button closes it, and it appears once the countdown hits 0.
        AlertDialog(
            onDismissRequest = {},
            title = { Text("Tangazo") },
            text = {
                Column {
                    Text("Upakuaji wako umeanza. Asante kwa kuiunga mkono TechBoy TV!")
                    AndroidView(
                        modifier = Modifier.fillMaxWidth().height(250.dp),
                        factory = { ctx ->
                            WebView(ctx).apply {
                                settings.javaScriptEnabled = true
                                webViewClient = DownloadAdWebViewClient()
                                webChromeClient = DownloadAdChromeClient()
                                loadUrl(BuildConfig.DOWNLOAD_AD_URL)
                                // The holder is filled inside the factory, which runs once when
                                // the view is created, and only after loadUrl has been called.
                                adWebView.value = this
                            }
                        }
                    )
                }
            },
            confirmButton = {
                if (adSecondsLeft > 0) Text("$adSecondsLeft") else TextButton(
                    onClick = {
                        showRewardAdDialog.value = false
                        pendingDownloadAction.value?.invoke()
                        pendingDownloadAction.value = null
                    },
                    modifier = Modifier.testTag("reward_ad_continue")
                ) { Text(strings.resume) }
            }
        )
    }
}

@Composable
private fun NumberStepper(label: String, value: MutableIntState) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("$label ${value.intValue}", color = textPrimary, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
        // Minus stops at 1, so season and episode never drop below 1; plus has no upper bound.
        TextButton(onClick = { if (value.intValue > 1) value.intValue-- }) { Text("−", color = brandNeonCyan) }
        TextButton(onClick = { value.intValue++ }) { Text("+", color = brandNeonCyan) }
    }
}

/** The nxsha download page; a link it hands to [NhdDownloadBridge], or a file it starts, is downloaded. */
@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun PortalWebView(pageUrl: String, onDirectDownload: (url: String, quality: String) -> Unit) {
    // The holder lets WebViewDisposer reach the created WebView when this composable leaves
    // composition.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    DisposableEffect(Unit) { WebViewDisposer(webViewRef) }
    AndroidView(
        modifier = Modifier.fillMaxWidth().height(420.dp),
        factory = { ctx ->
            WebView(ctx).apply {
                // JavaScript and DOM storage are on, so the page can run its scripts and call the
                // bridge.
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webChromeClient = PortalChromeClient()
                webViewClient = WebViewClient()
                // JavaScript interface calls arrive on a background thread, so post moves the
                // callback onto the view's UI thread before it touches Compose state. The middle
                // argument is ignored.
                val bridge = NhdDownloadBridge { url, _, quality -> post { onDirectDownload(url, quality) } }
                addJavascriptInterface(bridge, "NhdDownloadBridge")
                // A link that starts a file download goes through the same bridge, with a guessed
                // file name and an empty quality label, which the caller maps to 720.
                setDownloadListener { url, _, contentDisposition, mimeType, _ ->
                    bridge.onDirectDownloadSelected(url, URLUtil.guessFileName(url, contentDisposition, mimeType), "")
                }
                loadUrl(pageUrl)
                // Set after loadUrl inside the factory, so the holder is null until the view
                // exists.
                webViewRef.value = this
            }
        }
    )
}

/** One quality on offer: its name, badge, resolution, size and what it is for. */
@Composable
internal fun QualityCard(opt: DownloadQualityOption, onClick: () -> Unit) {
    // Verified streams get a cyan border and a verified row; others use the plain glass border.
    // The test tag embeds targetHeight, so 1080 gives quality_1080.
    val strings = AppStrings.current
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().testTag("quality_${opt.targetHeight}"),
        shape = RoundedCornerShape(14.dp),
        color = brandDarkSurface,
        border = BorderStroke(1.dp, if (opt.isVerifiedRealStream) brandNeonCyan.copy(alpha = 0.5f) else glassBorder)
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Surface(shape = RoundedCornerShape(8.dp), color = brandElectricPurple.copy(alpha = 0.3f)) {
                Text(opt.badge, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp))
            }
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                // The title line joins name and estimatedSizeFormatted with a bullet, and the next
                // line does the same for resolution and description, capped at two lines.
                Text("${opt.name} • ${opt.estimatedSizeFormatted}", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
                Text("${opt.resolution} • ${opt.description}", color = textSecondary, fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                if (opt.isVerifiedRealStream) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Verified, contentDescription = null, tint = brandNeonCyan, modifier = Modifier.size(12.dp))
                        Spacer(Modifier.width(4.dp))
                        Text(strings.streamSizeVerified, color = brandNeonCyan, fontSize = 10.sp)
                    }
                }
            }
            // The download icon is decorative; the click belongs to the whole Surface, so tapping
            // anywhere on the card calls onClick.
            Icon(Icons.Default.Download, contentDescription = strings.download, tint = brandNeonCyan)
        }
    }
}
