package com.example.ui.components.player

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.ui.components.player.ComposableSingletonsSubtitlesAndBatchDownloader.subtitlePickerCloseIcon
import com.example.ui.theme.brandDarkBg
import com.example.ui.theme.brandDarkSurface
import com.example.ui.theme.brandElectricPurple
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.glassBorder
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.launch

/* ------------------------------------------------------------------------- */
//  Subtitle Language Picker Dialog (Pakua / Chagua SRT za Kiswahili au English)
/* ------------------------------------------------------------------------- */
@Composable
fun SubtitlePickerDialog(
    tmdbId: Int,
    movieTitle: String,
    isSeries: Boolean = false,
    season: Int = 1,
    episode: Int = 1,
    selectedSubtitle: String?,
    onSelectSubtitle: (SubtitleTrackItem?) -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // This starts as true so the spinner appears on the first frame, before the effect has run.
    val isFetching = remember { mutableStateOf(true) }
    val availableTracks = remember { mutableStateOf<List<SubtitleTrackItem>>(emptyList()) }
    // This holds the url of the most recently started subtitle download. A tap is ignored only on
    // the row whose url matches it.
    val downloadingUrl = remember { mutableStateOf<String?>(null) }

    // Vuta orodha ya subtitles zinazopatikana
    LaunchedEffect(tmdbId, isSeries, season, episode) {
        // Resetting to true on every key change hides the previous list behind the spinner while
        // the new one loads. The if chain below checks isFetching before the list.
        isFetching.value = true
        // When any key changes mid-fetch, LaunchedEffect cancels this run and starts a new one, so
        // results from an older episode are not meant to land after a newer request.
        availableTracks.value = SubtitleRepository.fetchAvailableSubtitles(context, tmdbId, isSeries, season, episode)
        isFetching.value = false
    }

    // This dialog keeps the platform default width, unlike the batch dialog.
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.fillMaxWidth().heightIn(max = 520.dp),
            shape = RoundedCornerShape(22.dp),
            color = brandDarkBg,
            border = BorderStroke(1.3.dp, brandNeonCyan.copy(alpha = 0.6f))
        ) {
            Column(modifier = Modifier.padding(18.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Default.Subtitles,
                            contentDescription = null,
                            tint = brandNeonCyan,
                            modifier = Modifier.size(22.dp)
                        )
                        Spacer(Modifier.width(8.dp))
                        Column {
                            Text(
                                text = "Maneno ya Chini (Subtitles / CC)",
                                color = Color.White,
                                fontSize = 15.5.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                            Text(
                                text = movieTitle,
                                color = textSecondary,
                                fontSize = 11.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                    androidx.compose.material3.IconButton(onClick = onDismiss) { subtitlePickerCloseIcon() }
                }

                Spacer(Modifier.height(10.dp))
                
                // Item 0: Zima subtitles moja kwa moja
                Surface(
                    onClick = { 
                        onSelectSubtitle(null) 
                        onDismiss()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = if (selectedSubtitle == null) brandElectricPurple.copy(alpha = 0.25f) else brandDarkSurface,
                    border = BorderStroke(1.dp, if (selectedSubtitle == null) brandNeonCyan else glassBorder)
                ) {
                    Row(
                        modifier = Modifier.padding(12.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Zima Maneno ya Chini (Off)",
                            color = Color.White,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )
                        if (selectedSubtitle == null) {
                            Icon(
                                imageVector = Icons.Default.CheckCircle,
                                contentDescription = null,
                                tint = brandNeonCyan,
                                modifier = Modifier.size(18.dp)
                            )
                        }
                    }
                }

                Spacer(Modifier.height(10.dp))

                // The order is fetching, then empty, then the list. An empty result after fetching
                // shows the built-in-CC hint rather than an empty list.
                if (isFetching.value) {
                    // Indicator ya kusoma orodha ya nyimbo
                    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 28.dp), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            CircularProgressIndicator(
                                color = brandNeonCyan,
                                modifier = Modifier.size(28.dp),
                                strokeWidth = 2.5.dp
                            )
                            Spacer(Modifier.height(8.dp))
                            Text(
                                text = "Inatafuta Subtitles za Kiswahili na Kiingereza...",
                                color = textSecondary,
                                fontSize = 12.sp
                            )
                        }
                    }
                } else if (availableTracks.value.isEmpty()) {
                    // Hakuna subtitles za nje zilizopatikana kwa sasa
                    Text(
                        text = "Subtitles tayari zipo ndani ya Player (bofya ikoni ya CC ndani ya video).",
                        color = textSecondary,
                        fontSize = 12.5.sp,
                        modifier = Modifier.padding(vertical = 16.dp)
                    )
                } else {
                    // Fungua orodha inayoshika maandishi ya kidaka
                    LazyColumn(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        modifier = Modifier.weight(1f)
                    ) {
                        items(availableTracks.value) { track ->
                            val isCurrentlyPicked = selectedSubtitle == track.downloadUrl
                            // Only the row whose url matches the in-progress download shows the
                            // spinner. The other rows keep their tick or download icon.
                            val isDownloadingThis = downloadingUrl.value == track.downloadUrl

                            Surface(
                                onClick = {
                                    if (isDownloadingThis) return@Surface
                                    
                                    // Omba kuingizwa nakala
                                    coroutineScope.launch {
                                        downloadingUrl.value = track.downloadUrl
                                        // This builds a file-name suffix from the label by
                                        // lowercasing and stripping spaces and round brackets. For
                                        // example, "English (SDH)" becomes "englishsdh". Kotlin's
                                        // lowercase() uses the invariant locale, so the result
                                        // does not depend on the device language.
                                        val fileName = track.languageLabel.lowercase().replace(" ", "").replace("(", "").replace(")", "")
                                        val localFile = SubtitleRepository.downloadSubtitleToCacheDir(
                                            context = context,
                                            trackUrl = track.downloadUrl,
                                            tmdbId = tmdbId,
                                            fileNameSuffix = fileName,
                                            forceRefresh = true
                                        )
                                        
                                        // A null file means the download failed. The original
                                        // track is then selected unchanged, with no localPath, so
                                        // the player streams it from its url instead.
                                        if (localFile != null) {
                                            val successTrack = track.copy(
                                                localPath = android.net.Uri.fromFile(localFile).toString()
                                            )
                                            Toast.makeText(
                                                context,
                                                "${track.languageLabel} imepakuliwa na kuunganishwa na Player!",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                            onSelectSubtitle(successTrack)
                                        } else {
                                            // Irudishe mkondo wa mtandaoni kuzuia Fallback/Failure
                                            Toast.makeText(
                                                context,
                                                "Internet imekatika, imetumia njia ya mtandaoni",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                            onSelectSubtitle(track)
                                        }
                                        // Clearing the in-progress marker removes the row spinner
                                        // and lets the same row be tapped again.
                                        downloadingUrl.value = null
                                        // Dismissing comes last, after the download and the
                                        // selection. If the caller drops the dialog on dismiss,
                                        // the remembered coroutine scope is cancelled, and an
                                        // earlier call here could stop the download midway. Both
                                        // the success and the fallback branch reach this line, so
                                        // the dialog always closes after a tap on a track.
                                        onDismiss()
                                    }
                                },
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(12.dp),
                                color = if (isCurrentlyPicked) brandElectricPurple.copy(alpha = 0.25f) else brandDarkSurface,
                                border = BorderStroke(1.dp, if (isCurrentlyPicked) brandNeonCyan else glassBorder)
                            ) {
                                Row(
                                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Column(modifier = Modifier.weight(1f)) {
                                        Text(
                                            text = track.languageLabel,
                                            color = Color.White,
                                            fontSize = 13.sp,
                                            fontWeight = FontWeight.ExtraBold
                                        )
                                        // isRawSrt chooses between the raw SRT/VTT mirror
                                        // description and the web subtitle description.
                                        Text(
                                            text = if (track.isRawSrt) "Faili ghafi (SRT/VTT) • Powerbeam Mirror" else "Maneno ya Wavuti",
                                            color = textSecondary,
                                            fontSize = 10.sp
                                        )
                                    }
                                    
                                    // Loader au tick mark
                                    if (isDownloadingThis) {
                                        CircularProgressIndicator(
                                            modifier = Modifier.size(18.dp),
                                            strokeWidth = 2.dp,
                                            color = brandNeonCyan
                                        )
                                    } else if (isCurrentlyPicked) {
                                        Icon(
                                            imageVector = Icons.Default.CheckCircle,
                                            contentDescription = null,
                                            tint = brandNeonCyan,
                                            modifier = Modifier.size(18.dp)
                                        )
                                    } else {
                                        Icon(
                                            imageVector = Icons.Default.Download,
                                            contentDescription = null,
                                            tint = textSecondary,
                                            modifier = Modifier.size(16.dp)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
