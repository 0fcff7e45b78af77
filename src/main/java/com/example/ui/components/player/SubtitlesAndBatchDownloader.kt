/*
 * Shows a full-width dialog where the user picks several episodes of one season of a series and
 * one download quality, then queues a download for each picked episode. Episode picks live in a
 * snapshot state list and the quality pick in an int state. The grid, the header counts, the
 * quality cards and the button label all read this state, so they recompose on every change. On
 * confirm, the picked episodes are sorted and each gets a derived id, title and embed URL.
 * MovieDownloadManager.startDownload is then called once per episode with the same quality option,
 * followed by a toast, onBatchDownloadStarted and onDismiss, in that order.
 */
package com.example.ui.components.player

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.PlaylistAddCheck
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.data.download.MovieDownloadManager
import com.example.data.movie.NhdApiManager
import com.example.model.movie.MovieItem
import com.example.ui.components.player.ComposableSingletonsSubtitlesAndBatchDownloader.batchDialogCloseIcon
import com.example.ui.theme.brandDarkBg
import com.example.ui.theme.brandDarkSurface
import com.example.ui.theme.brandElectricPurple
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.glassBorder
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.launch

/* ------------------------------------------------------------------------- */
//  Jalada Season Kamili kwa Mkupuo (Batch Season Download)
/* ------------------------------------------------------------------------- */
@Composable
fun BatchSeriesEpisodeDownloadDialog(
    series: MovieItem,
    season: Int,
    episodeCount: Int,
    onDismiss: () -> Unit,
    onBatchDownloadStarted: () -> Unit
) {
    // Context is read here during composition because the click handlers below need it for Toast
    // and startDownload, and a composition local cannot be read from inside a plain onClick
    // lambda.
    val context = LocalContext.current
    
    // Orodha ya episodes na zipi zimetiwa tiki
    val safeEpisodeCount = episodeCount.coerceIn(1, 40)
    // The state is keyed on season and on the clamped count, so a change to either discards
    // earlier picks and restores the defaults. The clamp above limits the grid to 1 through 40
    // cells: an episodeCount of 0 becomes 1, and 55 becomes 40.
    val selectedEpisodes = remember(season, safeEpisodeCount) { 
        mutableStateListOf<Int>().apply {
            // Episode 1 na 2 (kama ipo) zinachaguliwa kwa chaguo-msingi
            add(1)
            // Episode 2 is preselected only when the clamped count is at least 2, so a one-episode
            // season starts with just E01 picked.
            if (safeEpisodeCount >= 2) add(2)
        } 
    }

    // Viotoption vya ubora
    val qualities = remember(series.tmdbId, season) {
        // Quality options are estimated for a 45-minute runtime of episode 1 only, and that one
        // list and its size labels stand for every episode in the batch. The list is rebuilt only
        // when the series id or the season changes.
        MovieDownloadManager.getQualityOptions(
            baseEstimatedMinutes = 45,
            movieId = series.tmdbId,
            isSeries = true,
            season = season,
            episode = 1
        )
    }
    // This state has no key, so the chosen index survives a season change that rebuilds the
    // quality list; the confirm handler checks the index against qualities.indices before using
    // it.
    val selectedQualityIndex = remember { mutableIntStateOf(0) }

    // Turning off the platform default width lets the Surface below span the screen width minus
    // its 16dp side padding instead of the narrower standard dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The 600dp cap bounds the whole dialog, while the episode grid further down has its own
        // 210dp cap so that long seasons scroll inside the grid instead of stretching the column.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .heightIn(max = 600.dp),
            shape = RoundedCornerShape(24.dp),
            color = brandDarkBg,
            border = BorderStroke(1.4.dp, brandNeonCyan.copy(alpha = 0.65f))
        ) {
            Column(modifier = Modifier.padding(18.dp)) {
                // Heading
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            modifier = Modifier
                                .size(40.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(brandElectricPurple.copy(alpha = 0.25f)),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = Icons.Default.PlaylistAddCheck,
                                contentDescription = null,
                                tint = brandNeonCyan,
                                modifier = Modifier.size(24.dp)
                            )
                        }
                        Spacer(Modifier.width(10.dp))
                        Column {
                            Text(
                                text = "Pakua Episode Nyingi (Season $season)",
                                color = Color.White,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                            // The series title is kept to one line and ellipsized so a long name
                            // does not push the close button out of the heading row.
                            Text(
                                text = series.title,
                                color = brandNeonCyan,
                                fontSize = 11.5.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                    // The close button only dismisses, with no downloads queued, which is the same
                    // result as the dialog's own onDismissRequest.
                    androidx.compose.material3.IconButton(onClick = onDismiss) { batchDialogCloseIcon() }
                }

                Spacer(Modifier.height(10.dp))
                
                // Heading ya episodes
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This reads selectedEpisodes.size, so the count shown in this header changes
                    // on every cell toggle.
                    Text(
                        text = "1. Chagua Episode (${selectedEpisodes.size} zimechaguliwa):",
                        color = textPrimary,
                        fontSize = 12.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                    
                    // The button works as a toggle: when every episode from 1 to the clamped count
                    // is picked, it clears the list, and otherwise it fills the list with all of
                    // them.
                    TextButton(
                        onClick = {
                            if (selectedEpisodes.size == safeEpisodeCount) {
                                selectedEpisodes.clear()
                            } else {
                                // Clearing before addAll keeps the list free of duplicates. Adding
                                // 1..N on top of the default picks {1, 2} would otherwise store 1
                                // and 2 twice and push size past N, so the all-selected size check
                                // would never match. With N = 10, clearing and then adding gives
                                // exactly ten entries.
                                selectedEpisodes.clear()
                                selectedEpisodes.addAll(1..safeEpisodeCount)
                            }
                        }
                    ) {
                        // The label uses the same size check as the click handler, so it offers
                        // removal only when all N episodes are picked and shows the total
                        // otherwise.
                        Text(
                            text = if (selectedEpisodes.size == safeEpisodeCount) "Ondoa Zote" else "Chagua Zote ($safeEpisodeCount)",
                            color = brandNeonCyan,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.ExtraBold
                        )
                    }
                }

                // Grid ya kuchagua episodes (Episode 1 hadi Episode N)
                LazyVerticalGrid(
                    columns = GridCells.Fixed(4),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 210.dp)
                ) {
                    // Cells are numbered from 1, which matches the episode numbers stored in
                    // selectedEpisodes and later passed to the download manager and the embed URL
                    // builder.
                    val episodesList = (1..safeEpisodeCount).toList()
                    items(episodesList) { epNumber ->
                        val isSelected = selectedEpisodes.contains(epNumber)
                        // isSelected is computed when the cell composes. A toggle mutates the
                        // state list, and that recomposes the cell with its new background, border
                        // and text colours.
                        val bgColor = if (isSelected) brandElectricPurple.copy(alpha = 0.65f) else brandDarkSurface
                        val borderColor = if (isSelected) brandNeonCyan else glassBorder
                        // Single-digit numbers get a leading zero so that labels keep one width: 7
                        // shows as E07, and 12 stays E12.
                        val prefix = if (epNumber < 10) "E0$epNumber" else "E$epNumber"
                        
                        Box(
                            modifier = Modifier
                                .padding(2.dp)
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp))
                                .background(bgColor)
                                .border(1.dp, borderColor, RoundedCornerShape(8.dp))
                                .clickable {
                                    // One tap flips the cell based on its state at the last
                                    // composition. remove here takes the episode number as a
                                    // value, not as a position, because Kotlin keeps removal by
                                    // index under the separate name removeAt.
                                    if (isSelected) {
                                        selectedEpisodes.remove(epNumber)
                                    } else {
                                        selectedEpisodes.add(epNumber)
                                    }
                                }
                                .padding(vertical = 7.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = prefix,
                                color = if (isSelected) Color.White else textSecondary,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }

                Spacer(Modifier.height(14.dp))

                // Heading ya ubora
                Text(
                    text = "2. Chagua Ubora wa Kupakua:",
                    color = textPrimary,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // There is one card per returned option, each weighted 1f, so the cards split
                    // the row width evenly whatever number of options the manager returns.
                    qualities.forEachIndexed { index, option ->
                        val isSelected = selectedQualityIndex.intValue == index
                        Surface(
                            onClick = { selectedQualityIndex.intValue = index },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(11.dp),
                            color = if (isSelected) brandElectricPurple.copy(alpha = 0.28f) else brandDarkSurface,
                            border = BorderStroke(1.2.dp, if (isSelected) brandNeonCyan else glassBorder)
                        ) {
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                modifier = Modifier.padding(vertical = 8.dp, horizontal = 4.dp)
                            ) {
                                // Each card shows the option's target height, such as 720p, and
                                // below it the manager's size estimate, which the block above
                                // computed for episode 1.
                                Text(
                                    text = "${option.targetHeight}p",
                                    color = Color.White,
                                    fontSize = 12.5.sp,
                                    fontWeight = FontWeight.ExtraBold
                                )
                                Text(
                                    text = option.estimatedSizeFormatted,
                                    color = if (isSelected) brandNeonCyan else textSecondary,
                                    fontSize = 9.5.sp
                                )
                            }
                        }
                    }
                }

                Spacer(Modifier.height(16.dp))

                // Batch download Button
                Button(
                    onClick = {
                        if (selectedEpisodes.isEmpty()) {
                            // An empty selection ends the handler here with a short toast.
                            // return@Button leaves only the click lambda, so no download is queued
                            // and the dialog stays open.
                            Toast.makeText(context, "Chagua angalau Episode 1 kwanza", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        val selectedQIndex = selectedQualityIndex.intValue
                        val downloadOption = if (selectedQIndex in qualities.indices) qualities[selectedQIndex] else qualities.first()
                        
                        val sortedEpisodes = selectedEpisodes.sorted()
                        
                        // Anzisha download kwa kila episode
                        sortedEpisodes.forEach { epNumber ->
                            val episodeId = series.tmdbId * 1000 + season * 100 + epNumber 
                            // Episodes come from a sorted copy of the picks, so they are queued in
                            // ascending order whatever order they were tapped in. The title has no
                            // zero padding, unlike the grid labels: season 2, episode 5 gives
                            // "<title> S2E5".
                            val episodeTitle = "${series.title} S${season}E${epNumber}"
                            // The embed URL is built from the real series id, season and episode
                            // number, not from the derived per-episode id.
                            val embedUrl = NhdApiManager.buildNxshaTvEmbedUrl(series.tmdbId, season, epNumber)
                            
                            // The id passed as tmdbId is derived as seriesId * 1000 + season * 100
                            // + episode, so series 1399, season 2, episode 5 becomes 1399000 + 200
                            // + 5 = 1399205. Every episode in the batch uses the same quality
                            // option and the series poster. After the loop, one toast reports the
                            // number queued, and then the callbacks run.
                            MovieDownloadManager.startDownload(
                                context = context,
                                tmdbId = episodeId,
                                title = episodeTitle,
                                posterUrl = series.posterUrl,
                                sourceUrl = embedUrl,
                                qualityOption = downloadOption
                            )
                        }
                        
                        Toast.makeText(context, "Episode ${sortedEpisodes.size} zimewekwa kwenye foleni ya kupakuliwa!", Toast.LENGTH_LONG).show()
                        onBatchDownloadStarted()
                        onDismiss()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = brandNeonCyan
                    ),
                    contentPadding = PaddingValues(vertical = 13.dp, horizontal = 0.dp)
                ) {
                    // The download icon is tinted black to match the label text, since the
                    // button's container colour is the cyan brand colour.
                    Icon(
                        imageVector = Icons.Default.Download,
                        contentDescription = null,
                        modifier = Modifier.size(19.dp),
                        tint = Color.Black
                    )
                    Spacer(Modifier.width(8.dp))
                    // The label counts the current picks live, so it shows 3 when three cells are
                    // picked and 0 when none are, even though the handler refuses to start in that
                    // case.
                    Text(
                        text = "Pakua Episode ${selectedEpisodes.size} Sasa",
                        color = Color.Black,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }
        }
    }
}
