/*
 * Draws one season of a series as a rounded chip in a lazy list, and resets the shared player
 * state to start that season when an unselected chip is tapped. The selection is not held here: a
 * chip counts as selected when its season number equals the shared season state, so every chip
 * recomposes against the same value. A tap writes the new season, episode 1, the direct-play URL
 * and both loading flags into caller-owned state holders. It then saves the season under a key for
 * that title.
 */
package com.example.ui.player

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.movie.MovieItem
import com.example.model.movie.SeriesSeasonItem
import com.example.ui.theme.brandDarkSurfaceVariant
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.brandTextGray
import com.example.ui.theme.glassBorder

/**
 * The state holders and preferences are owned by the caller and shared with the rest of the
 * player; this class only reads and writes them.
 */
class MoviePlayerSeasonItem(
    private val items: List<SeriesSeasonItem>,
    private val seasonNumberState: MutableIntState,
    private val episodeNumberState: MutableIntState,
    private val capturedStreamUrlState: MutableState<String?>,
    private val masterStreamUrlState: MutableState<String?>,
    private val directPlayUrl: String?,
    private val activeStreamUrlState: MutableState<String?>,
    private val isWebViewLoadingState: MutableState<Boolean>,
    private val showLoadingOverlayState: MutableState<Boolean>,
    private val seriesPrefs: android.content.SharedPreferences,
    private val movie: MovieItem,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val seasonItem = items[index]
        // Recomputed on every composition, so a change to seasonNumberState from anywhere moves
        // the highlight on every chip.
        val isSelected = seasonItem.seasonNumber == seasonNumberState.intValue
        // isSelected is a key so the lambda is rebuilt when the selection flips; otherwise a stale
        // capture would keep acting as if the chip were still unselected.
        val onClick: () -> Unit = remember(
            isSelected,
            seasonNumberState,
            episodeNumberState,
            capturedStreamUrlState,
            masterStreamUrlState,
            directPlayUrl,
            activeStreamUrlState,
            isWebViewLoadingState,
            showLoadingOverlayState,
            seriesPrefs,
            movie,
            seasonItem,
        ) {
            {
                // Switching to another season restarts playback from its first episode
                if (!isSelected) {
                    seasonNumberState.intValue = seasonItem.seasonNumber
                    episodeNumberState.intValue = 1
                    // The captured and active URLs both fall back to directPlayUrl, which may be
                    // null, and the master URL is cleared so no stream from the previous season is
                    // kept.
                    capturedStreamUrlState.value = directPlayUrl
                    masterStreamUrlState.value = null
                    activeStreamUrlState.value = directPlayUrl
                    isWebViewLoadingState.value = true
                    showLoadingOverlayState.value = true
                    // apply() writes asynchronously, and the key embeds the title's tmdbId, e.g.
                    // season_123 for an id of 123, so each series keeps its own last season.
                    seriesPrefs.edit().putInt("season_${movie.tmdbId}", seasonItem.seasonNumber).apply()
                }
            }
        }
        // A selected chip gets a 20% cyan fill and a cyan border, and an unselected one gets the
        // dark surface and the glass border.
        Surface(
            onClick = onClick,
            modifier = Modifier,
            shape = RoundedCornerShape(20.dp),
            color = (if (isSelected) brandNeonCyan.copy(alpha = 0.20f)
            else brandDarkSurfaceVariant),
            border = BorderStroke((1).dp, (if (isSelected) brandNeonCyan
            else glassBorder)),
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 15.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                Icon(
                    imageVector = Icons.Default.VideoLibrary,
                    contentDescription = "Season",
                    tint = (if (isSelected) brandNeonCyan
                    else brandTextGray),
                    modifier = Modifier.size(13.dp),
                )
                Text(
                    text = seasonItem.name,
                    style = MaterialTheme.typography.bodySmall.copy(fontSize = 10.sp, fontWeight = FontWeight.Bold),
                    color = (if (isSelected) Color.White
                    else brandTextGray),
                )
            }
        }
    }
}
