/*
 * Shows a full-width, 420 dp tall pager of hero titles that advances on its own. A coroutine keyed
 * on the list size waits the given interval, then animates to the next page, wrapping from the
 * last page back to the first. Each page puts a cropped image under a bottom gradient that holds
 * the title, a year and rating line, and two buttons. Tapping the image or the play button calls
 * onPlay, and the outlined button calls onDownload, each with that page's item.
 */
package com.example.ui.components.movie

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.model.movie.MovieItem
import com.example.ui.i18n.AppStrings
import com.example.ui.theme.brandDarkBg
import com.example.ui.theme.brandDarkSurface
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.textPrimary
import kotlinx.coroutines.delay

/**
 * The hero titles, one page each, moving on every [autoScrollIntervalMs]: "play" hands the title to
 * [onPlay], "download" to [onDownload].
 */
@Composable
fun MovieHeroCarousel(
    items: List<MovieItem>,
    onPlay: (MovieItem) -> Unit,
    onDownload: (MovieItem) -> Unit,
    autoScrollIntervalMs: Long
) {
    // An empty list draws nothing. It also never starts the timer, so the modulo below can't
    // divide by zero.
    if (items.isEmpty()) return
    val pagerState = rememberPagerState { items.size }
    // The effect is keyed on items.size, so the loop restarts only when the count changes. A new
    // list of the same size keeps the running timer. Leaving composition cancels the effect while
    // it is in delay.
    LaunchedEffect(items.size) {
        while (true) {
            delay(autoScrollIntervalMs)
            // For example, with 5 items on page 4, (4 + 1) % 5 = 0 returns to the first page. A
            // manual swipe changes currentPage, so the next tick moves on from wherever the user
            // left it.
            pagerState.animateScrollToPage((pagerState.currentPage + 1) % items.size)
        }
    }
    HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth().height(420.dp).testTag("hero_carousel")) { page ->
        val movie = items[page]
        Box(Modifier.fillMaxSize().background(brandDarkSurface)) {
            // A blank backdrop URL (empty or only whitespace) falls back to the poster URL.
            AsyncImage(
                model = movie.backdropUrl.ifBlank { movie.posterUrl },
                contentDescription = movie.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize().clickable { onPlay(movie) }
            )
            // The gradient runs from transparent to the dark background, so the text stays
            // readable over any image.
            Column(
                Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, brandDarkBg)))
                    .padding(16.dp)
            ) {
                Text(movie.title, color = textPrimary, fontSize = 26.sp, fontWeight = FontWeight.Black, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // Builds the meta line: year "2021" and rating 7.46 give "2021  •  ★ 7.5". A blank
                // year is filtered out, leaving just the rating part, which always has the star
                // and so is never blank.
                Text(
                    listOf(movie.releaseYear, "★ %.1f".format(movie.rating)).filter { it.isNotBlank() }.joinToString("  •  "),
                    color = brandNeonCyan, fontSize = 13.sp
                )
                Spacer(Modifier.height(10.dp))
                Row {
                    // Both the button and the image tap call onPlay with the same movie, so either
                    // one starts playback of this page.
                    Button(onClick = { onPlay(movie) }, colors = ButtonDefaults.buttonColors(containerColor = brandNeonCyan)) {
                        Icon(Icons.Default.PlayArrow, contentDescription = null, tint = brandDarkBg)
                        Text(AppStrings.current.play, color = brandDarkBg, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.width(10.dp))
                    OutlinedButton(onClick = { onDownload(movie) }) {
                        Icon(Icons.Default.Download, contentDescription = null, tint = textPrimary)
                        Text(AppStrings.current.download, color = textPrimary)
                    }
                }
            }
        }
    }
}
