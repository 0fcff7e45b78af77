/*
 * Builds the horizontal shelves of movie cards. A fixed-size poster card, a private header with an
 * optional see-all button, and three shelf composables make up the pieces. Each shelf returns
 * early when its list is empty; otherwise it stacks the header above a LazyRow. The rows fill
 * their slots through helpers such as MovieRowItemContent, each called with the whole list and an
 * item index. A separate card body for the continue-watching shelf lays a one-line title and a
 * progress bar over a cropped image.
 */
package com.example.ui.components.movie

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.model.movie.MovieItem
import com.example.ui.i18n.AppStrings
import com.example.ui.movie.MovieCardContent
import com.example.ui.theme.brandDarkSurface
import com.example.ui.theme.brandElectricPurple
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.textPrimary

/** A poster card; a tap hands its movie to [onClick]. */
@Composable
fun MovieCard(movie: MovieItem, onClick: (MovieItem) -> Unit, modifier: Modifier = Modifier) {
    // The card is fixed at 118 by 205 dp, so cards in a row line up. The caller's modifier comes
    // first in the chain, then size, click and a test tag built from tmdbId.
    Card(
        modifier = modifier
            .width(118.dp)
            .height(205.dp)
            .clickable { onClick(movie) }
            .testTag("movie_card_${movie.tmdbId}"),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = brandDarkSurface)
    ) {
        // MovieCardContent draws everything inside the card; this function only supplies the
        // frame, the size and the click.
        MovieCardContent(movie)
    }
}

/**
 * Puts the title on the left and, only when onSeeAll is non-null, a see-all text button pushed to
 * the right by SpaceBetween. The top-ten and continue-watching shelves pass null to hide that
 * button.
 */
@Composable
private fun SectionHeader(title: String, onSeeAll: (() -> Unit)?) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
        if (onSeeAll != null) {
            TextButton(onClick = onSeeAll) {
                Text(AppStrings.current.seeAll, color = brandElectricPurple, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** A titled, horizontally scrolling shelf of movie cards with its "see all". */
@Composable
fun MovieRowSection(title: String, items: List<MovieItem>, onPlay: (MovieItem) -> Unit, onSeeAll: () -> Unit) {
    // An empty list draws no header either, so the whole shelf disappears.
    if (items.isEmpty()) return
    // The test tag embeds the title, so two shelves with the same title share one tag.
    Column(Modifier.testTag("shelf_$title")) {
        SectionHeader(title, onSeeAll)
        LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Items are addressed by index, and count drives the LazyRow. The content type comes
            // from MovieRowContentTypeFunction, given a lambda that yields "movie" and the list.
            // Compose reuses item compositions only between equal content types.
            items(
                count = items.size,
                contentType = MovieRowContentTypeFunction({ "movie" }, items)
            ) { index -> MovieRowItemContent(items, onPlay)(this, index) }
        }
    }
}

/** The day's ten first titles, each with its rank. */
@Composable
fun Top10MoviesRow(title: String, items: List<MovieItem>, onPlay: (MovieItem) -> Unit) {
    if (items.isEmpty()) return
    Column(Modifier.testTag("shelf_top10")) {
        SectionHeader(title, null)
        LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // take(10) caps the shelf at ten entries. A shorter list shows in full, so 7 items
            // give 7 cards.
            top10MoviesRowItems(items.take(10), onPlay)
        }
    }
}

/** Titles the user started, each with how far it was watched. */
@Composable
fun ContinueWatchingRow(title: String, items: List<Pair<MovieItem, Float>>, onPlay: (MovieItem) -> Unit) {
    if (items.isEmpty()) return
    Column(Modifier.testTag("shelf_continue_watching")) {
        SectionHeader(title, null)
        LazyRow(contentPadding = PaddingValues(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Each pair holds a movie and its watch progress. ContinueWatchingItemContent receives
            // the whole list and onPlay, and is invoked with the item scope and index.
            items(items.size) { index -> ContinueWatchingItemContent(items, onPlay)(this, index) }
        }
    }
}

/**
 * The card body fills its parent. The image sits on the dark surface color while it loads, and the
 * one-line title and a 3 dp progress bar are pinned to the bottom edge.
 */
@Composable
fun ContinueWatchingCardContent(item: MovieItem, progress: Float) {
    Box(Modifier.fillMaxSize()) {
        AsyncImage(
            model = item.backdropUrl.ifBlank { item.posterUrl },
            contentDescription = item.title,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize().background(brandDarkSurface)
        )
        Column(Modifier.align(Alignment.BottomStart).fillMaxWidth()) {
            Text(
                item.title,
                color = textPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
            )
            // Progress is passed as a lambda, so the indicator reads it when it draws. Material3
            // expects 0 to 1, so 0.4f fills 40% of the bar.
            LinearProgressIndicator(
                progress = { progress },
                color = brandNeonCyan,
                modifier = Modifier.fillMaxWidth().height(3.dp)
            )
        }
    }
}
