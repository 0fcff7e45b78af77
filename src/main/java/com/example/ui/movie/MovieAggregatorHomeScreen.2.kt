package com.example.ui.movie

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.movie.NhdApiManager
import com.example.model.movie.MovieItem
import com.example.ui.i18n.LocalizedAppStrings

// Default callbacks that do nothing.
internal fun noOpMovieCallback(movie: MovieItem) {
}

internal fun noOpCallback1() {
}

internal fun noOpCallback2() {
}

internal fun noOpCallback3() {
}

private fun readSelectedMovie(state: MutableState<MovieItem?>): MovieItem? = state.value

private fun readDetailsVisible(state: MutableState<Boolean>): Boolean = state.value

private fun writeDetailsVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

private fun readSeeAllVisible(state: MutableState<Boolean>): Boolean = state.value

private fun writeSeeAllVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

private fun readSeeAllCategory(state: MutableState<String>): String = state.value

internal fun readSelectedCategory(state: MutableState<String>): String = state.value

// Records the movie as started before handing it to the play callback.
internal fun triggerPlay(context: Context, onMovieClick: (MovieItem) -> Unit, item: MovieItem) {
    // The movie is marked started before the callback runs, so the record exists even if the
    // callback leaves this screen.
    NhdApiManager.markMovieStarted(context, item.tmdbId)
    onMovieClick(item)
}

private fun openSeeAll(
    viewModel: MovieAggregatorViewModel, seeAllCategory: MutableState<String>,
    seeAllVisible: MutableState<Boolean>, category: String, movies: List<MovieItem>
) {
    // The category is stored before the see-all sheet opens because loadMoreSeeAll reads it back
    // to choose what to page.
    seeAllCategory.value = category
    viewModel.openCategorySeeAll(category, movies)
    writeSeeAllVisible(seeAllVisible, true)
}

internal fun closeSeeAll(seeAllVisible: MutableState<Boolean>) {
    writeSeeAllVisible(seeAllVisible, false)
}

internal fun playFromSeeAll(context: Context, onMovieClick: (MovieItem) -> Unit, movie: MovieItem) {
    triggerPlay(context, onMovieClick, movie)
}

/**
 * Pages whichever category openSeeAll stored last; closing the sheet keeps that value until the
 * next open overwrites it.
 */
internal fun loadMoreSeeAll(viewModel: MovieAggregatorViewModel, seeAllCategory: MutableState<String>) {
    viewModel.loadMoreCategoryMovies(readSeeAllCategory(seeAllCategory))
}

internal fun dismissSeeAll(seeAllVisible: MutableState<Boolean>) {
    writeSeeAllVisible(seeAllVisible, false)
}

internal fun resetSelectedCategory(selectedCategory: MutableState<String>) {
    // This literal must match the "All" check in buildHomeContent, or the home shelves never come
    // back.
    selectedCategory.value = "All"
}

internal fun retryLoad(viewModel: MovieAggregatorViewModel) {
    viewModel.refresh()
}

@Composable
internal fun RowScope.RetryButtonContent(strings: LocalizedAppStrings) {
    // No content description, since the retry text beside the icon already names the action.
    Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White)
    Spacer(Modifier.width(8.dp))
    Text(strings.retry, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
}

internal fun LazyListScope.buildHomeContent(
    featuredMovies: List<MovieItem>, categoryMovies: List<MovieItem>, onHeaderAction: () -> Unit,
    categories: List<MovieItem>, selectedCategory: MutableState<String>, context: Context,
    onMovieClick: (MovieItem) -> Unit, heroMovieState: State<MovieItem>,
    heroVisibleState: MutableState<Boolean>, playerVisibleState: MutableState<Boolean>,
    onHomeAction: () -> Unit, strings: LocalizedAppStrings,
    continueWatchingState: State<List<MovieItem>>, trendingState: State<List<MovieItem>>,
    viewModel: MovieAggregatorViewModel, seeAllCategory: MutableState<String>,
    seeAllVisible: MutableState<Boolean>, topRatedState: State<List<MovieItem>>,
    newReleasesState: State<List<MovieItem>>,
    sectionState1: State<List<MovieItem>>, sectionState2: State<List<MovieItem>>,
    sectionState3: State<List<MovieItem>>, sectionState4: State<List<MovieItem>>,
    sectionState5: State<List<MovieItem>>, sectionState6: State<List<MovieItem>>,
    sectionState7: State<List<MovieItem>>, sectionState8: State<List<MovieItem>>,
    categoryLoadingState: State<Boolean>
) {
    // Shown above every category
    item { CategoryChipsItem(onHeaderAction, categories, selectedCategory) }

    // Hero + content shelves only when category == "All"
    if (readSelectedCategory(selectedCategory) == "All") {
        item { HeroCarouselItem(context, onMovieClick, heroMovieState, heroVisibleState, playerVisibleState) }
        item { HomeActionItem(onHomeAction) }

        if (featuredMovies.isNotEmpty()) {
            item { FeaturedSectionItem(strings, featuredMovies, context, onMovieClick) }
        }
        // The check reads the list's current value while items are built, so the shelf is added or
        // dropped when that list changes.
        if (continueWatchingState.value.isNotEmpty()) {
            item { ContinueWatchingItem(strings, context, onMovieClick, continueWatchingState) }
        }
        if (trendingState.value.isNotEmpty()) {
            item { TrendingSectionItem(context, onMovieClick, viewModel, trendingState, seeAllCategory, seeAllVisible) }
        }
        if (topRatedState.value.isNotEmpty()) {
            item { TopRatedSectionItem(context, onMovieClick, viewModel, topRatedState, seeAllCategory, seeAllVisible) }
        }
        // Unlike the gated shelves, this item is always added, even when the continue-watching
        // list is empty.
        item { RecommendedSectionItem(strings, context, onMovieClick, viewModel, continueWatchingState, seeAllCategory, seeAllVisible) }
        if (newReleasesState.value.isNotEmpty()) {
            item { NewReleasesSectionItem(context, onMovieClick, viewModel, newReleasesState, seeAllCategory, seeAllVisible) }
        }
        // The eight catalog sections are added without an emptiness check, so each item handles
        // its own empty list.
        item { CatalogSection1Item(strings, context, onMovieClick, viewModel, sectionState1, seeAllCategory, seeAllVisible) }
        item { CatalogSection2Item(strings, context, onMovieClick, viewModel, sectionState2, seeAllCategory, seeAllVisible) }
        item { CatalogSection3Item(strings, context, onMovieClick, viewModel, sectionState3, seeAllCategory, seeAllVisible) }
        item { CatalogSection4Item(strings, context, onMovieClick, viewModel, sectionState4, seeAllCategory, seeAllVisible) }
        item { CatalogSection5Item(strings, context, onMovieClick, viewModel, sectionState5, seeAllCategory, seeAllVisible) }
        item { CatalogSection6Item(strings, context, onMovieClick, viewModel, sectionState6, seeAllCategory, seeAllVisible) }
        item { CatalogSection7Item(strings, context, onMovieClick, viewModel, sectionState7, seeAllCategory, seeAllVisible) }
        item { CatalogSection8Item(strings, context, onMovieClick, viewModel, sectionState8, seeAllCategory, seeAllVisible) }

    } else {
        // In category mode the hero, home action and shelves are replaced by this header and a
        // three-column grid.
        item { CategoryHeaderItem(viewModel, categoryMovies, selectedCategory, seeAllCategory, seeAllVisible, strings) }

        // Added only when no category movies exist; the loading state lets the item tell loading
        // apart from an empty result.
        if (categoryMovies.isEmpty()) {
            item { CategoryEmptyItem(categoryLoadingState) }
        }

        // Grid of category movies, three per row
        val rows = categoryMovies.chunked(3)
        items(rows) { row ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                row.forEach { item ->
                    Box(modifier = Modifier.weight(1f)) {
                        CompactMovieCard(item = item, onClick = { triggerPlay(context, onMovieClick, item) })
                    }
                }
                // Pads a short last row with empty weighted spacers so every card keeps a third of
                // the width; 7 movies give rows of 3, 3 and 1, and the last row gets 2 spacers.
                repeat(3 - row.size) { Spacer(modifier = Modifier.weight(1f)) }
            }
        }

        // Two trailing spacers leave 40dp of space below the grid.
        item { Spacer(Modifier.height(16.dp)) }
        item { Spacer(Modifier.height(24.dp)) }
    }
}
