package com.example.ui.movie

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.movie.MovieItem
import com.example.ui.components.donation.ServerSupportBannerCard
import com.example.ui.components.movie.ContinueWatchingRow
import com.example.ui.components.movie.MovieCard
import com.example.ui.components.movie.MovieHeroCarousel
import com.example.ui.components.movie.Top10MoviesRow
import com.example.ui.i18n.LocalizedAppStrings
import com.example.ui.theme.BrandNeonCyan
import com.example.ui.theme.OnDarkPrimary

// Horizontal row: a highlighted promo chip first, then one card per movie.
@Composable
private fun LazyItemScope.SupportAndMoviesRow(
    onIpadClick: () -> Unit,
    list: List<com.example.model.movie.MovieItem>,
    selectedMovie: MutableState<com.example.model.movie.MovieItem>,
) {
    Column(
        modifier = Modifier.padding(top = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The 14 dp horizontal content padding insets the first and last items while scrolled
        // content can still pass under the edges.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The promo chip is the row's first item, so it scrolls with the cards. The 8 dp
            // spacing also applies between it and the first card.
            item {
                Surface(
                    onClick = onIpadClick,
                    shape = RoundedCornerShape(22.dp),
                    color = BrandNeonCyan.copy(alpha = 0.16f),
                    border = BorderStroke(1.dp, BrandNeonCyan),
                ) {
                    Text(
                        text = "🔥 iPad Pro prÃ©mium AR 50% kedvezmennyel",
                        color = OnDarkPrimary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
                    )
                }
            }
            // A card tap only updates selectedMovie. Unlike the other rows, it does not go through
            // triggerPlay.
            items(list) { movie ->
                MovieCard(
                    movie = movie,
                    onPlay = { setSelectedMovie(selectedMovie, movie) },
                )
            }
        }
    }
}

@Composable
private fun LazyItemScope.HeroCarouselItem(
    context: Context,
    onPlay: (com.example.model.movie.MovieItem) -> Unit,
    heroState: State<List<com.example.model.movie.MovieItem>>,
    selectedHeroMovie: MutableState<com.example.model.movie.MovieItem>,
    showHeroPlayer: MutableState<Boolean>,
) {
    // Opening the player stores the movie before making the player visible, so the player shows
    // with that movie already selected. The carousel advances every 5000 ms (5 seconds).
    MovieHeroCarousel(
        items = heroMovies(heroState),
        onPlay = { movie -> triggerPlay(context, onPlay, movie) },
        onOpenPlayer = { movie ->
            setSelectedMovie(selectedHeroMovie, movie)
            setPlayerVisible(showHeroPlayer, true)
        },
        autoScrollIntervalMs = 5000L,
    )
}

@Composable
private fun LazyItemScope.SupportBannerItem(onExplainClick: () -> Unit) {
    ServerSupportBannerCard(
        onExplainClick = onExplainClick,
    )
}

@Composable
private fun LazyItemScope.ContinueWatchingItem(
    strings: LocalizedAppStrings,
    items: List<com.example.model.movie.MovieItem>,
    context: Context,
    onPlay: (com.example.model.movie.MovieItem) -> Unit,
) {
    // Plays go through triggerPlay with the context rather than calling onPlay directly, the same
    // as the hero and top-10 rows.
    ContinueWatchingRow(
        title = strings.continueWatching,
        items = items,
        onPlay = { movie -> triggerPlay(context, onPlay, movie) },
    )
}

@Composable
private fun LazyItemScope.Top10Item(
    strings: LocalizedAppStrings,
    context: Context,
    onPlay: (com.example.model.movie.MovieItem) -> Unit,
    top10State: State<List<com.example.model.movie.MovieItem>>,
) {
    // The items come from top10Movies reading top10State.
    Top10MoviesRow(
        title = strings.top10Today,
        items = top10Movies(top10State),
        onPlay = { movie -> triggerPlay(context, onPlay, movie) },
    )
}
