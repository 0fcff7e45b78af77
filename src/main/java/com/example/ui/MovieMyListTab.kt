/*
 * Shows the watchlist from WatchlistViewModel, either as an empty-state prompt or as a grid with a
 * full-width header. Each card builds remembered handlers: play forwards the item to the caller,
 * and the bookmark button toggles it through the view model, which reports the result for a
 * snackbar. Clearing the list also reports through a snackbar. Snackbars are launched from this
 * composable's coroutine scope.
 */
package com.example.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.model.MediaItem
import com.example.ui.i18n.AppStrings
import com.example.ui.theme.BrandDarkBg
import com.example.ui.theme.BrandDarkSurfaceVariant
import com.example.ui.theme.BrandElectricPurple
import com.example.ui.theme.BrandLiveRed
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import kotlinx.coroutines.launch

/**
 * The My List tab: the titles of the local watchlist, newest first, three to a row. A title's
 * poster plays it, its bookmark icon takes it off the list, and the header's button clears the
 * whole list; each change is told in a snackbar.
 */
@Composable
internal fun MovieMyListTab(
    watchlistViewModel: WatchlistViewModel,
    snackbarHostState: SnackbarHostState,
    onPlayMovie: (MediaItem) -> Unit,
    onBrowse: () -> Unit
) {
    // Read once per composition; the header, the empty state and the delete icon's remember key
    // all use this value.
    val strings = AppStrings.current
    // This scope is cancelled when the tab leaves composition, which also cancels any snackbar it
    // is still showing.
    val scope = rememberCoroutineScope()
    // When the cached list becomes empty, for example after clearing, the whole grid is replaced
    // by the empty state.
    val watchlist by watchlistViewModel.cachedWatchlist.collectAsState()

    if (watchlist.isEmpty()) {
        Column(
            modifier = Modifier.fillMaxSize().padding(32.dp).testTag("my_list_empty"),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(strings.myListEmptyTitle, color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Spacer(Modifier.height(8.dp))
            Text(strings.myListEmptyDesc, color = TextSecondary, fontSize = 13.sp, textAlign = TextAlign.Center)
            Spacer(Modifier.height(20.dp))
            // The caller switches back to the Home tab here.
            Button(onClick = onBrowse, colors = ButtonDefaults.buttonColors(containerColor = BrandElectricPurple)) {
                Text(strings.discoverMoviesBtn, color = TextPrimary, fontWeight = FontWeight.Bold)
            }
        }
    } else {
        // Bottom padding uses the shared clearance, so the last row scrolls clear of the floating
        // buttons.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize().testTag("my_list_grid"),
            contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = FloatingButtonsClearance),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // maxLineSpan makes the header fill all three columns; the items that follow are
            // indexed from 0 separately.
            item(span = { GridItemSpan(maxLineSpan) }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(strings.myListTitle, color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
                        Text(strings.myListDesc, color = TextSecondary, fontSize = 12.sp)
                    }
                    // clearAll calls back when it is done, and only then is the cleared snackbar
                    // launched.
                    TextButton(
                        onClick = { watchlistViewModel.clearAll { scope.launch { showWatchlistClearedSnackbar(snackbarHostState) } } },
                        modifier = Modifier.testTag("my_list_clear")
                    ) {
                        Text(strings.deleteBtn, color = BrandLiveRed, fontWeight = FontWeight.Bold)
                    }
                }
            }
            // The key lambda casts each entry to MediaItem and uses its id, so ids must be unique,
            // because a lazy grid rejects duplicate keys. Every item spans one column, and the
            // default content type gives all items the same type.
            items(
                count = watchlist.size,
                key = MovieMyListItemKey({ (it as MediaItem).id }, watchlist),
                span = MovieMyListGridSpan({ _, _ -> GridItemSpan(1) }, watchlist),
                contentType = MovieMyListItemContentType(MovieMyListDefaultContentType, watchlist)
            ) { index ->
                val media = watchlist[index]
                // Keyed on the callback and the item, so the click handler is rebuilt only when
                // either one changes.
                val playClick = remember(onPlayMovie, media) { MovieMyListPlayClick(onPlayMovie, media) }
                // The item is on the list, so toggling removes it. The callback's flag picks the
                // snackbar text.
                val removeClick = remember(watchlistViewModel, media) {
                    MovieMyListToggleWatchlist(watchlistViewModel, media) { isAdded ->
                        scope.launch { showBookmarkSnackbar(isAdded, snackbarHostState, media) }
                    }
                }
                // The test tags carry the item id, so each card, play area and delete button can
                // be found on its own.
                Box(modifier = Modifier.testTag("my_list_item_${media.id}")) {
                    // The poster and the title together form the play target.
                    Column(modifier = Modifier.clickable { playClick(media) }.testTag("my_list_play_${media.id}")) {
                        // A title without a poster keeps the plain card colour.
                        AsyncImage(
                            model = media.posterUrl,
                            contentDescription = media.title,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(2f / 3f)
                                .clip(RoundedCornerShape(10.dp))
                                .background(BrandDarkSurfaceVariant)
                        )
                        Text(
                            media.title,
                            color = TextPrimary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.padding(top = 4.dp)
                        )
                    }
                    // Overlaid on the poster's top-right corner, above the play column in the Box.
                    IconButton(
                        onClick = removeClick,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(4.dp)
                            .size(28.dp)
                            .clip(CircleShape)
                            .background(BrandDarkBg.copy(alpha = 0.7f))
                            .testTag("my_list_delete_${media.id}")
                    ) {
                        // The icon composable is built once for each strings value and invoked
                        // straight away, so a language change rebuilds it.
                        remember(strings) { MovieMyListDeleteIcon(strings) }()
                    }
                }
            }
        }
    }
}
