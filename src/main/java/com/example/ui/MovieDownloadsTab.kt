/*
 * Shows the Downloads screen. It collects the download list from MovieDownloadManager and splits
 * it by status into unfinished and completed entries. A storage summary with a cleaning button
 * sits above a two-tab row, and a LazyColumn below shows a card for each entry of the selected
 * tab. The remembered share-dialog state, the context and the coroutine scope are handed to
 * CompletedDownloadItemContent, which builds each completed card's actions. playOffline and
 * shareDownloadFile build the intents that open the player or the system share chooser for a
 * finished file.
 */
package com.example.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import coil.compose.AsyncImage
import com.example.data.download.DownloadStatus
import com.example.data.download.MovieDownloadItem
import com.example.data.download.MovieDownloadManager
import com.example.data.download.StorageSaver
import com.example.model.movie.MovieItem
import com.example.ui.components.share.WifiDirectMovieShareDialog
import com.example.ui.i18n.AppStrings
import com.example.ui.player.PlayerActivity
import com.example.ui.theme.BrandDarkSurface
import com.example.ui.theme.BrandDarkSurfaceVariant
import com.example.ui.theme.BrandElectricPurple
import com.example.ui.theme.BrandLiveRed
import com.example.ui.theme.BrandNeonCyan
import com.example.ui.theme.GlassBorder
import com.example.ui.theme.TextMuted
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import java.io.File
import kotlinx.coroutines.launch

/** Plays a downloaded file in the player, without the network; an episode ("Title S1E2") as that episode. */
fun playOffline(context: Context, movie: MovieItem, path: String) {
    // The local file path travels under the literal extra key "PLAY_OFFLINE_PATH", so the player
    // must read that exact string; the TMDB id is sent as text, not as a number.
    val intent = Intent(context, PlayerActivity::class.java)
        .putExtra(PlayerActivity.EXTRA_TMDB_ID, movie.tmdbId.toString())
        .putExtra(PlayerActivity.EXTRA_TITLE, movie.title)
        .putExtra("PLAY_OFFLINE_PATH", path)
    // The pattern is case-sensitive and anchored at the end of the title. "Show S1E2" gives
    // groupValues ["S1E2", "1", "2"], so season 1 and episode 2 are sent with media type "tv".
    // "S01E10" gives 1 and 10 after toInt. A title without such a suffix sets none of the three
    // extras.
    Regex("S(\\d+)E(\\d+)$").find(movie.title)?.groupValues?.let {
        intent.putExtra(PlayerActivity.EXTRA_MEDIA_TYPE, "tv")
            .putExtra(PlayerActivity.EXTRA_SEASON, it[1].toInt()).putExtra(PlayerActivity.EXTRA_EPISODE, it[2].toInt())
    }
    // Starting an activity from a non-Activity context, such as the application context, requires
    // FLAG_ACTIVITY_NEW_TASK. An Activity context starts the player in its own task.
    if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

/** Hands a finished download to the system's share sheet, through the app's FileProvider. */
fun shareDownloadFile(context: Context, item: MovieDownloadItem) {
    // The authority is the package name plus ".fileprovider". It must match a FileProvider
    // declared in the manifest, and the file must lie under one of its configured paths, or
    // getUriForFile throws IllegalArgumentException.
    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(item.localFilePath))
    // The MIME type comes only from the extension: "film.MKV" gives video/x-matroska, and any
    // other extension gives video/mp4. The read-grant flag lets the receiving app open the content
    // URI.
    val send = Intent(Intent.ACTION_SEND)
        .setType(if (item.localFilePath.endsWith(".mkv", ignoreCase = true)) "video/x-matroska" else "video/mp4")
        .putExtra(Intent.EXTRA_STREAM, uri)
        .putExtra(Intent.EXTRA_TEXT, item.title)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // createChooser shows the picker on every share, with the download's title as the chooser
    // heading.
    context.startActivity(Intent.createChooser(send, item.title))
}

/** The Downloads tab: running downloads and finished ones, the storage they take, and cleaning. */
@Composable
fun MovieDownloadsTab(modifier: Modifier = Modifier) {
    // LocalContext is read here, and the same context is passed to init, storage info, cleaning,
    // playback and both item-content classes.
    val context = LocalContext.current
    val strings = AppStrings.current
    // A remember block with no keys runs init on the first composition only, before the flow below
    // is collected. It runs again only if this composable leaves and re-enters composition.
    remember { MovieDownloadManager.init(context) }
    val downloads by MovieDownloadManager.downloads.collectAsState()
    // The two filters split the list so that every entry lands in exactly one tab. Anything not
    // COMPLETED, including DOWNLOADING and PENDING, counts as active.
    val active = downloads.filter { it.status != DownloadStatus.COMPLETED }
    val completed = downloads.filter { it.status == DownloadStatus.COMPLETED }
    // 0 selects the downloading tab and 1 the completed tab. Plain remember keeps the choice
    // across recompositions but not across configuration changes.
    var selectedSection by remember { mutableIntStateOf(0) }
    val coroutineScope = rememberCoroutineScope()
    // A non-null value opens the share dialog below, and setting it back to null closes it.
    // CompletedDownloadItemContent receives this same state object.
    val shareDownloadItem = remember { mutableStateOf<MovieDownloadItem?>(null) }
    val storageInfo = remember { mutableStateOf<StorageSaver.StorageInfo?>(null) }
    val isCleaningStorage = remember { mutableStateOf(false) }
    // Keying on context keeps this lambda the same instance between recompositions.
    // CompletedDownloadItemContent's remember(item, onPlayOffline) therefore keeps reusing its
    // play action.
    val onPlayOffline: (MovieItem, String) -> Unit = remember(context) { { movie, path -> playOffline(context, movie, path) } }

    // Storage info reloads whenever either list's size changes. For example, a finish moves an
    // item from active to completed and changes both sizes. A change that leaves both sizes the
    // same does not trigger a reload. If a key changes while a load is running, that load is
    // cancelled and started again.
    LaunchedEffect(completed.size, active.size) {
        storageInfo.value = StorageSaver.getInfo(context)
    }
    // The dialog is composed outside the Column, and its dismiss callback clears the state that
    // opened it.
    shareDownloadItem.value?.let { item ->
        WifiDirectMovieShareDialog(initialItem = item, onDismiss = { shareDownloadItem.value = null })
    }

    Column(modifier = modifier.fillMaxSize().testTag("downloads_tab")) {
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp)) {
            Text(strings.downloads, color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
            Text(strings.downloadsDesc, color = TextSecondary, fontSize = 12.sp)
            // The storage row and its cleaning button stay hidden until the first getInfo result
            // has been stored.
            storageInfo.value?.let { info ->
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "💾 ${StorageSaver.formatBytes(info.freeBytes)} bure • ${strings.downloads}: " +
                            "${StorageSaver.formatBytes(info.downloadsBytes)} • Mabaki: ${StorageSaver.formatBytes(info.junkBytes)}",
                        color = TextSecondary,
                        fontSize = 11.sp,
                        modifier = Modifier.weight(1f).testTag("storage_info")
                    )
                    // Disabling the button while the flag is true stops a second cleaning job from
                    // starting. The flag is set before launch, and CleanStorageJob receives both
                    // the flag and storageInfo. Nothing in this composable sets the flag back to
                    // false.
                    TextButton(
                        enabled = !isCleaningStorage.value,
                        onClick = {
                            isCleaningStorage.value = true
                            coroutineScope.launch(block = CleanStorageJob(context, storageInfo, isCleaningStorage))
                        },
                        modifier = Modifier.testTag("clean_storage")
                    ) { Text("🧹 Safisha", color = BrandNeonCyan, fontSize = 12.sp) }
                }
            }
        }
        // Each tab label shows its list's current size, for example "(3)", so the counts update
        // whenever the collected list changes.
        TabRow(selectedTabIndex = selectedSection, containerColor = BrandDarkSurface, contentColor = BrandNeonCyan) {
            Tab(
                selected = selectedSection == 0,
                onClick = { selectedSection = 0 },
                text = { Text("${strings.downloadingTab} (${active.size})") },
                modifier = Modifier.testTag("section_active")
            )
            Tab(
                selected = selectedSection == 1,
                onClick = { selectedSection = 1 },
                text = { Text("${strings.completedTab} (${completed.size})") },
                modifier = Modifier.testTag("section_completed")
            )
        }
        // shown only decides between the empty message and the lists. The lists below read active
        // and completed directly.
        val shown = if (selectedSection == 0) active else completed
        if (shown.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    if (selectedSection == 0) strings.noActiveDownload else strings.noCompletedDownloads,
                    color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold
                )
                Text(
                    if (selectedSection == 0) strings.noActiveDownloadDesc else strings.noCompletedDownloadsDesc,
                    color = TextSecondary, fontSize = 12.sp
                )
            }
        } else if (selectedSection == 0) {
            val itemContent = ActiveDownloadItemContent(active, context)
            // Keys are download ids, so ids must be unique within the list: LazyColumn throws on
            // duplicate keys. Keys also let a row keep its state when entries move.
            LazyColumn(contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = FloatingButtonsClearance), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                items(active.size, key = { active[it].id }) { index -> itemContent(this, index) }
            }
        } else {
            val itemContent = CompletedDownloadItemContent(completed, onPlayOffline, coroutineScope, context, shareDownloadItem)
            LazyColumn(contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = FloatingButtonsClearance), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The content-type lambda returns null for every item. No per-item content type is
                // derived for the completed rows.
                items(
                    completed.size,
                    key = { completed[it].id },
                    contentType = MovieDownloadsItemsContentType({ null }, completed)
                ) { index -> itemContent(this, index) }
            }
        }
    }
}

@Composable
private fun DownloadPoster(item: MovieDownloadItem) {
    // The box has a fixed 54 by 78 dp size and rounded clipping. The movie icon is drawn first as
    // a placeholder. AsyncImage is layered on top and crops to fill the box, so the icon stays
    // visible wherever the image draws nothing.
    Box(
        modifier = Modifier.size(width = 54.dp, height = 78.dp).clip(RoundedCornerShape(8.dp)).background(BrandDarkSurfaceVariant),
        contentAlignment = Alignment.Center
    ) {
        Icon(Icons.Default.Movie, contentDescription = null, tint = TextMuted)
        // A blank poster URL skips loading entirely, so only the placeholder icon shows.
        if (item.posterUrl.isNotBlank()) {
            AsyncImage(model = item.posterUrl, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        }
    }
}

/** A download that is running, waiting or stopped: its progress, speed and time left. */
@Composable
fun ActiveDownloadCard(item: MovieDownloadItem, onPause: () -> Unit, onResume: () -> Unit, onCancel: () -> Unit) {
    val strings = AppStrings.current
    // Only DOWNLOADING and PENDING count as running. Every other status shows the resume button, a
    // muted progress bar and the raw status name in place of speed and time left.
    val running = item.status == DownloadStatus.DOWNLOADING || item.status == DownloadStatus.PENDING
    Surface(
        modifier = Modifier.fillMaxWidth().testTag("download_${item.id}"),
        shape = RoundedCornerShape(14.dp),
        color = BrandDarkSurface,
        border = BorderStroke(1.dp, GlassBorder)
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            DownloadPoster(item)
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(item.title, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(item.quality, color = BrandNeonCyan, fontSize = 11.sp)
                Spacer(Modifier.height(6.dp))
                LinearProgressIndicator(
                    progress = { item.progress },
                    modifier = Modifier.fillMaxWidth(),
                    color = if (running) BrandNeonCyan else TextMuted,
                    trackColor = BrandDarkSurfaceVariant
                )
                Spacer(Modifier.height(4.dp))
                // progress is read as a fraction from 0 to 1, and the percentage is truncated by
                // toInt: 0.427 shows "42%".
                Text(
                    "${(item.progress * 100).toInt()}% • ${MovieDownloadManager.formatBytes(item.downloadedBytes)} / " +
                        MovieDownloadManager.formatBytes(item.totalBytes),
                    color = TextSecondary, fontSize = 11.sp,
                    modifier = Modifier.testTag("progress_${item.id}")
                )
                Text(
                    if (running) "⚡ ${item.speedFormatted} • ⏱ ${item.etaFormatted}" else item.status.name,
                    color = TextSecondary, fontSize = 11.sp,
                    modifier = Modifier.testTag("speed_${item.id}")
                )
                // An error line appears only when errorMessage is non-null, and it is limited to
                // two lines.
                item.errorMessage?.let { Text(it, color = BrandLiveRed, fontSize = 10.5.sp, maxLines = 2) }
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                if (running) {
                    IconButton(onClick = onPause, modifier = Modifier.testTag("pause_${item.id}")) {
                        Icon(Icons.Default.Pause, contentDescription = strings.pause, tint = TextPrimary)
                    }
                } else {
                    IconButton(onClick = onResume, modifier = Modifier.testTag("resume_${item.id}")) {
                        Icon(Icons.Default.PlayArrow, contentDescription = strings.resume, tint = BrandNeonCyan)
                    }
                }
                IconButton(onClick = onCancel, modifier = Modifier.testTag("cancel_${item.id}")) {
                    Icon(Icons.Default.Close, contentDescription = strings.cancelBtn, tint = TextSecondary)
                }
            }
        }
    }
}

/** A finished download: play it, share it, save it to the phone's storage or delete it. */
@Composable
fun CompletedDownloadCard(item: MovieDownloadItem, onPlay: () -> Unit, onShare: () -> Unit, onSaveToPhone: () -> Unit, onDelete: () -> Unit) {
    val strings = AppStrings.current
    Surface(
        modifier = Modifier.fillMaxWidth().testTag("completed_${item.id}"),
        shape = RoundedCornerShape(14.dp),
        color = BrandDarkSurface,
        border = BorderStroke(1.dp, GlassBorder)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                DownloadPoster(item)
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(item.title, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // The size shown is the file's current length on disk, read on every
                    // composition. java.io.File.length() returns 0 if the file is missing.
                    Text("${item.quality} • ${MovieDownloadManager.formatBytes(File(item.localFilePath).length())}", color = TextSecondary, fontSize = 11.sp)
                }
                IconButton(onClick = onShare, modifier = Modifier.testTag("share_${item.id}")) {
                    Icon(Icons.Default.Share, contentDescription = null, tint = TextSecondary)
                }
                IconButton(onClick = onDelete, modifier = Modifier.testTag("delete_${item.id}")) {
                    Icon(Icons.Default.Delete, contentDescription = strings.deleteBtn, tint = BrandLiveRed)
                }
            }
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = onPlay,
                    modifier = Modifier.weight(1f).testTag("play_${item.id}"),
                    colors = ButtonDefaults.buttonColors(containerColor = BrandNeonCyan, contentColor = Color.Black)
                ) {
                    Icon(Icons.Default.PlayArrow, contentDescription = null, modifier = Modifier.size(18.dp))
                    Text(strings.play, fontWeight = FontWeight.Bold)
                }
                Button(
                    onClick = onSaveToPhone,
                    modifier = Modifier.weight(1f).testTag("save_${item.id}"),
                    colors = ButtonDefaults.buttonColors(containerColor = BrandElectricPurple, contentColor = Color.White)
                ) {
                    // isSavedToDevice switches both the icon and the label, so the button shows
                    // whether the file was already saved. The click still goes to onSaveToPhone
                    // either way.
                    Icon(
                        if (item.isSavedToDevice) Icons.Default.CheckCircle else Icons.Default.PhoneAndroid,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp)
                    )
                    Text(if (item.isSavedToDevice) strings.saved else strings.saveToPhone, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
