package com.example.ui.movie

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.model.movie.MovieItem
import com.example.ui.components.movie.MovieRowSection
import com.example.ui.i18n.AppStrings
import com.example.ui.i18n.LocalizedAppStrings

// Lazy-list row slots for the home screen's category rows, each with remembered play and see-all callbacks.

@Composable
private fun kiswahiliRow(
    context: Context,
    onMovieClick: (MovieItem) -> Unit,
    model: MovieAggregatorViewModel,
    state: State<List<MovieItem>>,
    titleState: MutableState<String>,
    sheetVisible: MutableState<Boolean>,
): @Composable LazyItemScope.() -> Unit {
    // The returned slot runs inside the lazy item's own composition. The remember calls below are
    // therefore kept per item and dropped when the item leaves composition.
    return {
        val kiswahiliLabel = AppStrings.categoryLabel("Kiswahili")
        // Keyed on context and onMovieClick, so the same lambda instance survives recomposition
        // and MovieRowSection is not handed a new callback each frame. A change to either key
        // yields a new lambda.
        val onPlay = remember(context, onMovieClick) { { movie: MovieItem -> triggerPlay(context, onMovieClick, movie) } }
        // The items are read again inside the lambda, so see-all gets the list as it is at click
        // time, not the list captured when the row was composed.
        val onSeeAll = remember(model, state) { { kiswahiliRowSeeAll(state, model, titleState, sheetVisible) } }
        MovieRowSection(kiswahiliLabel, kiswahiliItems(state), onPlay, onSeeAll)
    }
}

/**
 * The "Kiswahili" key here matches the one given to categoryLabel in the row. Change both
 * together.
 */
private fun kiswahiliRowSeeAll(
    state: State<List<MovieItem>>,
    model: MovieAggregatorViewModel,
    titleState: MutableState<String>,
    sheetVisible: MutableState<Boolean>,
) { openSeeAll(model, titleState, sheetVisible, "Kiswahili", kiswahiliItems(state)) }

@Composable
private fun trendingSeriesRow(
    context: Context,
    onMovieClick: (MovieItem) -> Unit,
    model: MovieAggregatorViewModel,
    state: State<List<MovieItem>>,
    titleState: MutableState<String>,
    sheetVisible: MutableState<Boolean>,
): @Composable LazyItemScope.() -> Unit {
    return {
        // This follows the same per-item pattern as the Kiswahili row. Only the label key and the
        // items source differ.
        val trendingSeriesLabel = AppStrings.categoryLabel("Trending Series")
        val onPlay = remember(context, onMovieClick) { { movie: MovieItem -> triggerPlay(context, onMovieClick, movie) } }
        val onSeeAll = remember(model, state) { { trendingSeriesRowSeeAll(state, model, titleState, sheetVisible) } }
        MovieRowSection(trendingSeriesLabel, trendingSeriesItems(state), onPlay, onSeeAll)
    }
}

private fun trendingSeriesRowSeeAll(
    state: State<List<MovieItem>>,
    model: MovieAggregatorViewModel,
    titleState: MutableState<String>,
    sheetVisible: MutableState<Boolean>,
) { openSeeAll(model, titleState, sheetVisible, "Trending Series", trendingSeriesItems(state)) }

@Composable
private fun trendingNowRow(
    strings: LocalizedAppStrings,
    context: Context,
    onMovieClick: (MovieItem) -> Unit,
    model: MovieAggregatorViewModel,
    state: State<List<MovieItem>>,
    titleState: MutableState<String>,
    sheetVisible: MutableState<Boolean>,
): @Composable LazyItemScope.() -> Unit {
    return {
        // The label comes from the localized strings, while see-all passes the fixed English
        // "Trending Now". The two are not linked, so renaming one leaves the other unchanged.
        val trendingNowLabel = strings.trendingNow
        val onPlay = remember(context, onMovieClick) { { movie: MovieItem -> triggerPlay(context, onMovieClick, movie) } }
        val onSeeAll = remember(model, state) { { trendingNowRowSeeAll(state, model, titleState, sheetVisible) } }
        MovieRowSection(trendingNowLabel, trendingNowItems(state), onPlay, onSeeAll)
    }
}

private fun trendingNowRowSeeAll(
    state: State<List<MovieItem>>,
    model: MovieAggregatorViewModel,
    titleState: MutableState<String>,
    sheetVisible: MutableState<Boolean>,
) { openSeeAll(model, titleState, sheetVisible, "Trending Now", trendingNowItems(state)) }

@Composable
private fun popularSeriesRow(
    context: Context,
    onMovieClick: (MovieItem) -> Unit,
    model: MovieAggregatorViewModel,
    state: State<List<MovieItem>>,
    titleState: MutableState<String>,
    sheetVisible: MutableState<Boolean>,
): @Composable LazyItemScope.() -> Unit {
    return {
        val popularSeriesLabel = AppStrings.categoryLabel("Popular Series")
        val onPlay = remember(context, onMovieClick) { { movie: MovieItem -> triggerPlay(context, onMovieClick, movie) } }
        val onSeeAll = remember(model, state) { { popularSeriesRowSeeAll(state, model, titleState, sheetVisible) } }
        MovieRowSection(popularSeriesLabel, popularSeriesItems(state), onPlay, onSeeAll)
    }
}

private fun popularSeriesRowSeeAll(
    state: State<List<MovieItem>>,
    model: MovieAggregatorViewModel,
    titleState: MutableState<String>,
    sheetVisible: MutableState<Boolean>,
) { openSeeAll(model, titleState, sheetVisible, "Popular Series", popularSeriesItems(state)) }

@Composable
private fun newReleasesRow(
    strings: LocalizedAppStrings,
    context: Context,
    onMovieClick: (MovieItem) -> Unit,
    model: MovieAggregatorViewModel,
    state: State<List<MovieItem>>,
    titleState: MutableState<String>,
    sheetVisible: MutableState<Boolean>,
): @Composable LazyItemScope.() -> Unit {
    return {
        // As with Trending Now, the displayed label is localized but see-all passes the fixed "New
        // Releases" key.
        val newReleasesLabel = strings.newReleases
        val onPlay = remember(context, onMovieClick) { { movie: MovieItem -> triggerPlay(context, onMovieClick, movie) } }
        val onSeeAll = remember(model, state) { { newReleasesRowSeeAll(state, model, titleState, sheetVisible) } }
        MovieRowSection(newReleasesLabel, newReleasesItems(state), onPlay, onSeeAll)
    }
}

private fun newReleasesRowSeeAll(
    state: State<List<MovieItem>>,
    model: MovieAggregatorViewModel,
    titleState: MutableState<String>,
    sheetVisible: MutableState<Boolean>,
) { openSeeAll(model, titleState, sheetVisible, "New Releases", newReleasesItems(state)) }

@Composable
private fun genreActionRow(
    strings: LocalizedAppStrings,
    context: Context,
    onMovieClick: (MovieItem) -> Unit,
    model: MovieAggregatorViewModel,
    state: State<List<MovieItem>>,
    titleState: MutableState<String>,
    sheetVisible: MutableState<Boolean>,
): @Composable LazyItemScope.() -> Unit {
    return {
        // The action genre row uses the localized label with the same remembered callbacks as the
        // other rows.
        val genreActionLabel = strings.genreAction
        val onPlay = remember(context, onMovieClick) { { movie: MovieItem -> triggerPlay(context, onMovieClick, movie) } }
        val onSeeAll = remember(model, state) { { genreActionRowSeeAll(state, model, titleState, sheetVisible) } }
        MovieRowSection(genreActionLabel, genreActionItems(state), onPlay, onSeeAll)
    }
}
