package com.example.ui.movie

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.model.movie.MovieItem
import com.example.ui.components.movie.MovieRowSection
import com.example.ui.i18n.LocalizedAppStrings

// Opens the "see all" view for the action genre row.
private fun actionSeeAll(
    moviesState: State<List<MovieItem>>,
    model: MovieAggregatorViewModel,
    showSeeAllTitle: androidx.compose.runtime.MutableState<String>,
    showSeeAllSheet: androidx.compose.runtime.MutableState<Boolean>
) {
    // The action list is filtered from moviesState when this is called, so the sheet gets the
    // movies current at that moment.
    openSeeAll(model, showSeeAllTitle, showSeeAllSheet, "Action", actionMovies(moviesState))
}

@Composable
private fun LazyItemScope.PremiumActionMovieRow(
    strings: com.example.ui.i18n.LocalizedAppStrings,
    moviesState: State<List<MovieItem>>,
    onPlay: (MovieItem) -> Unit,
    model: MovieAggregatorViewModel,
    showSeeAllTitle: androidx.compose.runtime.MutableState<String>,
    showSeeAllSheet: androidx.compose.runtime.MutableState<Boolean>,
    context: Context
) {
    val movies = comedyMovies(moviesState)
    MovieRowSection(
        title = strings.genreComedy,
        items = movies,
        onPlay = { triggerPlay(context, onPlay, it) },
        onSeeAll = { openSeeAll(model, showSeeAllTitle, showSeeAllSheet, "Comedy", comedyMovies(moviesState)) }
    )
}

@Composable
private fun LazyItemScope.PremiumSingleDramaMovieRow(
    strings: com.example.ui.i18n.LocalizedAppStrings,
    moviesState: State<List<MovieItem>>,
    onPlay: (MovieItem) -> Unit,
    model: MovieAggregatorViewModel,
    showSeeAllTitle: androidx.compose.runtime.MutableState<String>,
    showSeeAllSheet: androidx.compose.runtime.MutableState<Boolean>,
    context: Context
) {
    // The see-all handler calls dramaMovies(moviesState) again on tap instead of reusing movies,
    // so it filters the state as it stands when tapped.
    val movies = dramaMovies(moviesState)
    // openSeeAll gets the fixed key "Drama", not strings.genreDrama, so the row heading and the
    // sheet title come from different sources.
    MovieRowSection(
        title = strings.genreDrama,
        items = movies,
        onPlay = { triggerPlay(context, onPlay, it) },
        onSeeAll = { openSeeAll(model, showSeeAllTitle, showSeeAllSheet, "Drama", dramaMovies(moviesState)) }
    )
}

/**
 * Same shape as the drama row. The see-all list is filtered again on tap, and the sheet title is
 * the fixed key "Horror".
 */
@Composable
private fun LazyItemScope.PremiumSoloHorrorMovieRow(
    strings: com.example.ui.i18n.LocalizedAppStrings,
    moviesState: State<List<MovieItem>>,
    onPlay: (MovieItem) -> Unit,
    model: MovieAggregatorViewModel,
    showSeeAllTitle: androidx.compose.runtime.MutableState<String>,
    showSeeAllSheet: androidx.compose.runtime.MutableState<Boolean>,
    context: Context
) {
    val movies = horrorMovies(moviesState)
    MovieRowSection(
        title = strings.genreHorror,
        items = movies,
        onPlay = { triggerPlay(context, onPlay, it) },
        onSeeAll = { openSeeAll(model, showSeeAllTitle, showSeeAllSheet, "Horror", horrorMovies(moviesState)) }
    )
}

/**
 * Same shape as the drama row. The see-all list is filtered again on tap, and the sheet title is
 * the fixed key "Sci-Fi".
 */
@Composable
private fun LazyItemScope.PremiumSingleSciFiMovieRow(
    strings: com.example.ui.i18n.LocalizedAppStrings,
    moviesState: State<List<MovieItem>>,
    onPlay: (MovieItem) -> Unit,
    model: MovieAggregatorViewModel,
    showSeeAllTitle: androidx.compose.runtime.MutableState<String>,
    showSeeAllSheet: androidx.compose.runtime.MutableState<Boolean>,
    context: Context
) {
    val movies = sciFiMovies(moviesState)
    MovieRowSection(
        title = strings.genreSciFi,
        items = movies,
        onPlay = { triggerPlay(context, onPlay, it) },
        onSeeAll = { openSeeAll(model, showSeeAllTitle, showSeeAllSheet, "Sci-Fi", sciFiMovies(moviesState)) }
    )
}

/**
 * Same shape as the drama row. The see-all list is filtered again on tap, and the sheet title is
 * the fixed key "Romance".
 */
@Composable
private fun LazyItemScope.PremiumSingleRomanceMovieRow(
    strings: com.example.ui.i18n.LocalizedAppStrings,
    moviesState: State<List<MovieItem>>,
    onPlay: (MovieItem) -> Unit,
    model: MovieAggregatorViewModel,
    showSeeAllTitle: androidx.compose.runtime.MutableState<String>,
    showSeeAllSheet: androidx.compose.runtime.MutableState<Boolean>,
    context: Context
) {
    val movies = romanceMovies(moviesState)
    MovieRowSection(
        title = strings.genreRomance,
        items = movies,
        onPlay = { triggerPlay(context, onPlay, it) },
        onSeeAll = { openSeeAll(model, showSeeAllTitle, showSeeAllSheet, "Romance", romanceMovies(moviesState)) }
    )
}

/**
 * Same shape as the drama row. The see-all list is filtered again on tap, and the sheet title is
 * the fixed key "Animation".
 */
@Composable
private fun LazyItemScope.PremiumSingleAnimationMovieRow(
    strings: com.example.ui.i18n.LocalizedAppStrings,
    moviesState: State<List<MovieItem>>,
    onPlay: (MovieItem) -> Unit,
    model: MovieAggregatorViewModel,
    showSeeAllTitle: androidx.compose.runtime.MutableState<String>,
    showSeeAllSheet: androidx.compose.runtime.MutableState<Boolean>,
    context: Context
) {
    val movies = animationMovies(moviesState)
    MovieRowSection(
        title = strings.genreAnimation,
        items = movies,
        onPlay = { triggerPlay(context, onPlay, it) },
        onSeeAll = { openSeeAll(model, showSeeAllTitle, showSeeAllSheet, "Animation", animationMovies(moviesState)) }
    )
}
