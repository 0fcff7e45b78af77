/*
 * Builds the movie home screen from the view model's flows. Depending on load state it shows one
 * full-screen error, a spinner, or a LazyColumn whose items depend on the selected genre chip.
 * Each list is collected, wrapped in a State with rememberUpdatedState, and handed to
 * buildHomeContent. That function lays out the hero carousel and shelves for "All" and a
 * three-column grid for any other chip. The shelves share remembered MutableStates with the
 * screen: a see-all tap writes a category key and then raises a flag, and the screen swaps in
 * MovieCategoryScreen on its next composition.
 */
package com.example.ui.movie

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.movie.NhdApiManager
import com.example.model.movie.MovieItem
import com.example.ui.FloatingButtonsClearance
import com.example.ui.components.donation.ServerSupportBannerCard
import com.example.ui.components.movie.ContinueWatchingRow
import com.example.ui.components.movie.MovieCard
import com.example.ui.components.movie.MovieHeroCarousel
import com.example.ui.components.movie.MovieRowSection
import com.example.ui.components.movie.NhdDownloadPortalDialog
import com.example.ui.components.movie.Top10MoviesRow
import com.example.ui.i18n.AppStrings
import com.example.ui.i18n.LocalizedAppStrings
import com.example.ui.theme.BrandNeonCyan
import com.example.ui.theme.OnDarkPrimary
import com.example.ui.theme.brandDarkSurface
import com.example.ui.theme.brandDarkSurfaceVariant
import com.example.ui.theme.brandElectricPurple
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

    /**
     * onFilter becomes the chip row's header action. onBack is called only from the portal
     * dialog's navigate path. The composable keeps no state of its own across leaving composition;
     * all of it is held in remember.
     */
    @Composable
    fun MovieAggregatorHomeScreen(
        modifier: Modifier = Modifier,
        viewModel: MovieAggregatorViewModel,
        onMovieClick: (MovieItem) -> Unit = {},
        onBack: () -> Unit = {},
        onSearch: () -> Unit = {},
        onFilter: () -> Unit = {},
        onSupportClick: () -> Unit = {},

    ) {
        // This context is used for the continue-watching progress lookup and is passed down to
        // every triggerPlay call, which records starts through NhdApiManager.
        val context = LocalContext.current
        val strings = AppStrings.current

        // Each collectAsState recomposes the screen when its flow emits. Until the first emission,
        // each value is whatever the flow already holds.
        val hero by viewModel.heroMovies.collectAsState()
        val trending by viewModel.trendingMovies.collectAsState()
        val latest by viewModel.latestMovies.collectAsState()
        val series by viewModel.trendingSeries.collectAsState()
        val popSeries by viewModel.popularSeries.collectAsState()
        val action by viewModel.actionMovies.collectAsState()
        val comedy by viewModel.comedyMovies.collectAsState()
        val drama by viewModel.dramaMovies.collectAsState()
        val horror by viewModel.horrorMovies.collectAsState()
        val scifi by viewModel.scifiMovies.collectAsState()
        val romance by viewModel.romanceMovies.collectAsState()
        val animation by viewModel.animationMovies.collectAsState()
        val tafsiriwa by viewModel.tafsiriwaMovies.collectAsState()
        val isLoadingTafsiriwa by viewModel.isLoadingTafsiriwa.collectAsState()
        // isLoading and errorMessage only decide between the error, spinner and content branches.
        // They never hide content once hero or trending has items.
        val isLoading by viewModel.isLoading.collectAsState()
        val errorMessage by viewModel.errorMessage.collectAsState()

        // These use remember, so they are reset when this composable leaves composition.
        // The shelf layout and the see-all rows set these through their MutableState objects.
        val selectedMovieState = remember { mutableStateOf<MovieItem?>(null) }
        var selectedMovie by selectedMovieState
        val showPortalDialogState = remember { mutableStateOf(false) }
        var showPortalDialog by showPortalDialogState
        val showCategorySheetState = remember { mutableStateOf(false) }
        var showCategorySheet by showCategorySheetState
        // Holds the category key of the open see-all screen, for example "Trending Series". It
        // starts empty and is only written by openSeeAll. MovieCategoryScreen and
        // loadMoreCategoryMovies read the same key.
        val selectedCategoryState = remember { mutableStateOf("") }
        var selectedCategory by selectedCategoryState

        // ── Category screen and genre chips ───────────────────────────────
        val categoryMovies by viewModel.categoryMovies.collectAsState()
        val isLoadingMoreCategory by viewModel.isLoadingMoreCategory.collectAsState()
        // Starts at "All", which buildHomeContent treats as the shelf layout. Any other value is
        // both the grid's source and the key looked up in specialFilterMovies.
        val selectedGenreChipState = remember { mutableStateOf("All") }
        var selectedGenreChip by selectedGenreChipState
        // These strings are keys, not display text; GenreChipContent localizes them through
        // AppStrings.categoryLabel. The displayMovies when below matches them exactly, so renaming
        // a chip here without changing that when sends it to the specialFilterMovies branch.
        val genreChips = remember { listOf("All", "Kiswahili", "Series", "K-Drama", "Bollywood", "Turkish", "Nollywood", "2026", "2025", "Action", "Sci-Fi", "Horror", "Comedy", "Drama", "Romance", "Animation", "2024") }
        val specialFilterMovies by viewModel.specialFilterMovies.collectAsState()
        val isLoadingSpecialFilter by viewModel.isLoadingSpecialFilter.collectAsState()

        // Runs once on first composition with "All", then again each time the chip changes, asking
        // the view model to load lists for the new key. A chip change cancels the previous effect
        // block if it is still running.
        LaunchedEffect(selectedGenreChip) {
            viewModel.loadSpecialFilter(selectedGenreChip)
        }

        // ── One unified series pool — Trending + Popular combined ─────────
        // Deduplicated by tmdbId so same show never appears twice
        val allSeries = remember(series, popSeries) {
            (series + popSeries).distinctBy { it.tmdbId }
        }

        // ── Continue Watching ─────────────────────────────────────────────
        // All loaded movies keyed by tmdbId, used to resolve saved progress entries
        val allMovies = remember(hero, trending, latest, series, popSeries,
            action, comedy, drama, horror, scifi, romance, animation, tafsiriwa) {
            (hero + trending + latest + series + popSeries +
                    action + comedy + drama + horror + scifi + romance + animation + tafsiriwa)
                .associateBy { it.tmdbId }
        }
        // allMovies is built with associateBy, so for a tmdbId found in several lists the entry
        // from the later list in the concatenation wins. Progress entries whose id is in none of
        // the loaded lists are dropped. Example: saved entries (12, 0.4) and (99, 0.8) with only
        // 12 loaded give one pair, (movie 12, 0.4).
        val jellyfinProgressMap = remember(allMovies) {
            // The stored progress is read again only when allMovies changes. Progress saved while
            // every list stays the same is not picked up until one of them changes. mapNotNull
            // keeps the order of the returned entries.
            NhdApiManager.getContinueWatchingProgress(context).mapNotNull { (id, progress) ->
                allMovies[id]?.let { it to progress }
            }
        }

        // The shelves read their lists through these State objects.
        val heroState = rememberUpdatedState(hero)
        // rememberUpdatedState returns the same State object across recompositions and puts the
        // newest list into it each time. Row callbacks remembered with the state as a key
        // therefore keep seeing the current list without being rebuilt.
        val trendingState = rememberUpdatedState(trending)
        val latestState = rememberUpdatedState(latest)
        val trendingSeriesState = rememberUpdatedState(series)
        val popularSeriesState = rememberUpdatedState(popSeries)
        val tafsiriwaState = rememberUpdatedState(tafsiriwa)
        val actionState = rememberUpdatedState(action)
        val comedyState = rememberUpdatedState(comedy)
        val dramaState = rememberUpdatedState(drama)
        val horrorState = rememberUpdatedState(horror)
        val scifiState = rememberUpdatedState(scifi)
        val romanceState = rememberUpdatedState(romance)
        val animationState = rememberUpdatedState(animation)
        // Holds the filtered (movie, progress) pairs, not the raw stored progress.
        val continueWatchingState = rememberUpdatedState(jellyfinProgressMap)
        // The grid's empty box counts as loading while either the special-filter load or the
        // Kiswahili load is in progress, because the "Kiswahili" chip draws from tafsiriwa.
        val specialFilterLoadingState = rememberUpdatedState(isLoadingSpecialFilter || isLoadingTafsiriwa)

        // ── Category screen replaces the home content while open ──────────
        if (showCategorySheet) {
            // This handler is registered only while the category screen is shown, so back closes
            // that screen instead of leaving the home screen. The close lambda passed below does
            // the same thing.
            BackHandler { showCategorySheet = false }
            // Positional arguments, in order: category key, its movies, the loading-more flag,
            // play, load-more for the same key, and close. Taps on this screen go straight to
            // onMovieClick rather than through triggerPlay.
            MovieCategoryScreen(
                selectedCategory,
                categoryMovies,
                isLoadingMoreCategory,
                { movie -> onMovieClick(movie) },
                { viewModel.loadMoreCategoryMovies(selectedCategory) },
                { showCategorySheet = false }
            )
            // Returning here skips the home content and also the portal dialog block at the end.
            // The dialog is not composed while the category screen is open. Its remembered flag
            // and movie persist, so it appears again after closing if both are still set.
            return
        }

        // Back resets the genre filter to "All"
        if (selectedGenreChip != "All") {
            // Registered only while a chip other than "All" is selected, so back first returns to
            // the shelves. On "All" this handler is absent and back passes to whatever handles it
            // further up.
            BackHandler { selectedGenreChip = "All" }
        }

        // ── Root ──────────────────────────────────────────────────────────
        // Full screen with no background of its own; the caller provides it.
        Box(modifier = modifier.fillMaxSize()) {

            // Branches are checked in order: error, then loading, then content. An error that
            // arrives while isLoading is still true shows the spinner, because the error branch
            // needs loading to be false. Once hero or trending has any item, neither the error nor
            // the spinner appears, even if an error is set.
            when {
                // Error
                !errorMessage.isNullOrBlank() && !isLoading &&
                        hero.isEmpty() && trending.isEmpty() -> {
                    // Full-screen failure view, reached only when both hero and trending are
                    // empty.
                    Box(Modifier.fillMaxSize(), Alignment.Center) {
                        Column(
                            Modifier.padding(32.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(72.dp)
                                    .background(brandElectricPurple.copy(alpha = 0.15f), CircleShape),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(Icons.Default.Warning, null,
                                    tint = brandElectricPurple, modifier = Modifier.size(36.dp))
                            }
                            Spacer(Modifier.height(20.dp))
                            Text(strings.loadFailed, fontSize = 20.sp,
                                fontWeight = FontWeight.Bold, color = textPrimary,
                                textAlign = TextAlign.Center)
                            Spacer(Modifier.height(8.dp))
                            Text(strings.pleaseCheckInternet,
                                fontSize = 14.sp, color = textSecondary, lineHeight = 20.sp,
                                textAlign = TextAlign.Center, modifier = Modifier.padding(horizontal = 8.dp))
                            Spacer(Modifier.height(24.dp))
                            // Retry calls refresh on the view model. If that sets isLoading while
                            // both lists stay empty, the when falls through to the spinner branch
                            // on the next composition.
                            Button(
                                onClick = { viewModel.refresh() },
                                colors = ButtonDefaults.buttonColors(containerColor = brandElectricPurple),
                                shape  = RoundedCornerShape(12.dp),
                                contentPadding = PaddingValues(horizontal = 28.dp, vertical = 12.dp)
                            ) { Text(strings.retry) }
                        }
                    }
                }
                // Loading
                isLoading && hero.isEmpty() && trending.isEmpty() -> {
                    // Shown only for a first load, when there is nothing to display yet. A reload
                    // with data already present keeps the content visible.
                    Box(Modifier.fillMaxSize(), Alignment.Center) {
                        CircularProgressIndicator(color = brandNeonCyan)
                    }
                }
                // Content
                else -> {
                    // Genre chip for list below carousels
                    val displayMovies = when (selectedGenreChip) {
                        "Horror" -> horror
                        "Sci-Fi" -> scifi
                        "Series" -> allSeries
                        "Kiswahili" -> tafsiriwa
                        "Romance" -> romance
                        "Animation" -> animation
                        "Drama" -> drama
                        "Action" -> action
                        "Comedy" -> comedy
                        else -> specialFilterMovies[selectedGenreChip] ?: emptyList()
                    }

                    // displayMovies maps the named genre chips to their collected lists and
                    // "Series" to the merged, de-duplicated series pool. Every other chip, such as
                    // "Bollywood" or a year, reads specialFilterMovies by its key and gets an
                    // empty list until that key is loaded. The bottom padding of
                    // FloatingButtonsClearance lets the last item scroll clear of the floating
                    // buttons.
                    LazyColumn(
                        modifier       = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(
                            top    = 6.dp,
                            bottom = FloatingButtonsClearance
                        ),
                        verticalArrangement = Arrangement.spacedBy(22.dp)
                    ) {

                        // "All" shows the hero and the shelves; any other chip shows displayMovies as
                        // a grid. The hero's download button sets both values the portal dialog needs.
                        buildHomeContent(
                            top10State = trendingState, categoryMovies = displayMovies,
                            onHeaderAction = onFilter, categories = genreChips,
                            selectedCategory = selectedGenreChipState, context = context,
                            onMovieClick = onMovieClick, heroMovieState = heroState,
                            selectedMovieState = selectedMovieState, showPortalDialogState = showPortalDialogState,
                            onSupportClick = onSupportClick, strings = strings,
                            continueWatchingState = continueWatchingState, trendingState = trendingState,
                            viewModel = viewModel, seeAllCategory = selectedCategoryState,
                            seeAllVisible = showCategorySheetState, trendingSeriesState = trendingSeriesState,
                            newReleasesState = latestState, popularSeriesState = popularSeriesState,
                            kiswahiliState = tafsiriwaState, actionState = actionState,
                            comedyState = comedyState, dramaState = dramaState,
                            horrorState = horrorState, scifiState = scifiState,
                            romanceState = romanceState, animationState = animationState,
                            categoryLoadingState = specialFilterLoadingState
                        )
                    }
                }
            }

        }

        // Both values must be set. HeroCarouselItem's download path writes the movie and then the
        // flag.
        if (showPortalDialog && selectedMovie != null) {
            // The null check in the condition above means the value is non-null in this
            // composition.
            val inspectedMovie = selectedMovie!!
            // Both callbacks clear the flag and the movie, so a later download starts without a
            // stale selection. onNavigate clears them before calling onBack.
            NhdDownloadPortalDialog(
                movie    = inspectedMovie,
                isSeries = inspectedMovie.isSeries,
                onDismiss = {
                    showPortalDialog = false
                    selectedMovie = null
                },
                onNavigate = {
                    showPortalDialog = false
                    selectedMovie = null
                    onBack()
                }
            )
        }

    }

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

/**
 * Single writer for the see-all visibility flag; openSeeAll, closeSeeAll and dismissSeeAll all go
 * through it.
 */
private fun writeSeeAllVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

/**
 * Reads the key at call time, so load-more always uses the category most recently opened.
 */
private fun readSeeAllCategory(state: MutableState<String>): String = state.value

/**
 * buildHomeContent calls this while building the list; its result decides between the shelf layout
 * and the grid.
 */
internal fun readSelectedCategory(state: MutableState<String>): String = state.value

// Records the movie as started before handing it to the play callback.
internal fun triggerPlay(context: Context, onMovieClick: (MovieItem) -> Unit, item: MovieItem) {
    // The start is recorded before the callback runs, so it is stored even if the callback
    // navigates away at once.
    NhdApiManager.markMovieStarted(context, item.tmdbId)
    onMovieClick(item)
}

/**
 * Opens the category screen for one shelf. It takes the shared key and visibility states plus the
 * list as it stood when tapped.
 */
internal fun openSeeAll(
    viewModel: MovieAggregatorViewModel, seeAllCategory: MutableState<String>,
    seeAllVisible: MutableState<Boolean>, category: String, movies: List<MovieItem>
) {
    // The key is written first so that, when the screen recomposes with the flag raised,
    // MovieCategoryScreen and its load-more callback both read this category.
    seeAllCategory.value = category
    // movies is the shelf's list read at tap time, so the category screen starts from what the
    // shelf was showing.
    viewModel.openCategorySeeAll(category, movies)
    // Raising the flag last makes the home screen take its early-return branch on the next
    // composition.
    writeSeeAllVisible(seeAllVisible, true)
}

internal fun closeSeeAll(seeAllVisible: MutableState<Boolean>) {
    writeSeeAllVisible(seeAllVisible, false)
}

internal fun playFromSeeAll(context: Context, onMovieClick: (MovieItem) -> Unit, movie: MovieItem) {
    triggerPlay(context, onMovieClick, movie)
}

/**
 * Uses the key stored by openSeeAll. For example, after a "Popular Series" see-all, load-more
 * requests "Popular Series".
 */
internal fun loadMoreSeeAll(viewModel: MovieAggregatorViewModel, seeAllCategory: MutableState<String>) {
    viewModel.loadMoreCategoryMovies(readSeeAllCategory(seeAllCategory))
}

internal fun dismissSeeAll(seeAllVisible: MutableState<Boolean>) {
    writeSeeAllVisible(seeAllVisible, false)
}

/**
 * Setting "All" makes buildHomeContent lay out the hero and shelves again.
 */
internal fun resetSelectedCategory(selectedCategory: MutableState<String>) {
    selectedCategory.value = "All"
}

internal fun retryLoad(viewModel: MovieAggregatorViewModel) {
    viewModel.refresh()
}

/**
 * Declared on RowScope so it can be placed as a Button's content: an 18 dp white refresh icon, an
 * 8 dp gap, then the retry label.
 */
@Composable
internal fun RowScope.RetryButtonContent(strings: LocalizedAppStrings) {
    Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White)
    Spacer(Modifier.width(8.dp))
    Text(strings.retry, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
}

/**
 * Adds the home list's items, reading each State's value now to decide which items exist.
 * selectedCategory here is the genre chip state, and seeAllCategory is the category-screen key.
 * The screen passes the same trending state as both top10State and trendingState.
 */
internal fun LazyListScope.buildHomeContent(
    top10State: State<List<MovieItem>>, categoryMovies: List<MovieItem>, onHeaderAction: () -> Unit,
    categories: List<String>, selectedCategory: MutableState<String>, context: Context,
    onMovieClick: (MovieItem) -> Unit, heroMovieState: State<List<MovieItem>>,
    selectedMovieState: MutableState<MovieItem?>, showPortalDialogState: MutableState<Boolean>,
    onSupportClick: () -> Unit, strings: LocalizedAppStrings,
    continueWatchingState: State<List<Pair<MovieItem, Float>>>, trendingState: State<List<MovieItem>>,
    viewModel: MovieAggregatorViewModel, seeAllCategory: MutableState<String>,
    seeAllVisible: MutableState<Boolean>, trendingSeriesState: State<List<MovieItem>>,
    newReleasesState: State<List<MovieItem>>, popularSeriesState: State<List<MovieItem>>,
    kiswahiliState: State<List<MovieItem>>, actionState: State<List<MovieItem>>,
    comedyState: State<List<MovieItem>>, dramaState: State<List<MovieItem>>,
    horrorState: State<List<MovieItem>>, scifiState: State<List<MovieItem>>,
    romanceState: State<List<MovieItem>>, animationState: State<List<MovieItem>>,
    categoryLoadingState: State<Boolean>
) {
    // Shown above every category
    item { CategoryChipsItem(onHeaderAction, categories, selectedCategory) }

    // Hero + content shelves only when category == "All"
    if (readSelectedCategory(selectedCategory) == "All") {
        // In the "All" layout, the hero carousel and the support banner are added whatever the
        // list sizes.
        item { HeroCarouselItem(context, onMovieClick, heroMovieState, selectedMovieState, showPortalDialogState) }
        item { SupportBannerItem(onSupportClick) }

        // Top 10 is added only when trending has items. Top10Item then shows at most the first
        // ten.
        if (top10State.value.isNotEmpty()) {
            item { Top10Item(strings, context, onMovieClick, top10State) }
        }
        // Continue watching receives the pair list as a plain value, read when the items are
        // built.
        if (continueWatchingState.value.isNotEmpty()) {
            item { ContinueWatchingItem(strings, continueWatchingState.value, context, onMovieClick) }
        }
        if (trendingState.value.isNotEmpty()) {
            // Row factories are composable functions that return an item lambda. Invoking it with
            // this inside item runs it in the item's LazyItemScope, so the remember calls inside
            // belong to this list item.
            item { trendingNowRow(strings, context, onMovieClick, viewModel, trendingState, seeAllCategory, seeAllVisible)(this) }
        }
        if (trendingSeriesState.value.isNotEmpty()) {
            item { trendingSeriesRow(context, onMovieClick, viewModel, trendingSeriesState, seeAllCategory, seeAllVisible)(this) }
        }
        // Unlike the gated shelves, this item is always added; the row itself shows nothing while
        // its list is empty.
        item { popularSeriesRow(context, onMovieClick, viewModel, popularSeriesState, seeAllCategory, seeAllVisible)(this) }
        // New releases is added only when its list has items.
        if (newReleasesState.value.isNotEmpty()) {
            item { newReleasesRow(strings, context, onMovieClick, viewModel, newReleasesState, seeAllCategory, seeAllVisible)(this) }
        }
        // The Kiswahili and genre rows are added whatever their list size. What an empty row draws
        // is up to MovieRowSection.
        item { kiswahiliRow(context, onMovieClick, viewModel, kiswahiliState, seeAllCategory, seeAllVisible)(this) }
        item { genreActionRow(strings, context, onMovieClick, viewModel, actionState, seeAllCategory, seeAllVisible)(this) }
        // Unlike the factory rows, these genre rows are LazyItemScope composables called directly.
        // Their play and see-all lambdas are rebuilt on each composition rather than remembered.
        item { ComedyMovieRow(strings, comedyState, onMovieClick, viewModel, seeAllCategory, seeAllVisible, context) }
        item { DramaMovieRow(strings, dramaState, onMovieClick, viewModel, seeAllCategory, seeAllVisible, context) }
        item { HorrorMovieRow(strings, horrorState, onMovieClick, viewModel, seeAllCategory, seeAllVisible, context) }
        item { SciFiMovieRow(strings, scifiState, onMovieClick, viewModel, seeAllCategory, seeAllVisible, context) }
        item { RomanceMovieRow(strings, romanceState, onMovieClick, viewModel, seeAllCategory, seeAllVisible, context) }
        item { AnimationMovieRow(strings, animationState, onMovieClick, viewModel, seeAllCategory, seeAllVisible, context) }

    } else {
        // Non-"All" layout: the see-all header row comes first, then either the empty/loading box
        // or the grid.
        item { seeAllRow(viewModel, categoryMovies, selectedCategory, seeAllCategory, seeAllVisible, strings) }

        // With no movies there are zero grid rows; only this box appears, and the loading state
        // decides what it shows.
        if (categoryMovies.isEmpty()) {
            item { emptyOrLoadingBox(categoryLoadingState) }
        }

        // Grid of category movies, three per row
        val rows = categoryMovies.chunked(3)
        // chunked(3) splits the list into rows of three. Seven movies give rows of 3, 3 and 1.
        items(rows) { row ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each card takes weight 1f, so each of the three slots gets an equal share of the
                // row width.
                row.forEach { item ->
                    Box(modifier = Modifier.weight(1f)) {
                        CompactMovieCard(item = item, onClick = { triggerPlay(context, onMovieClick, item) })
                    }
                }
                // A short last row is padded with weighted spacers. A row of one movie gets two
                // spacers, so its card stays one third wide instead of stretching.
                repeat(3 - row.size) { Spacer(modifier = Modifier.weight(1f)) }
            }
        }

        // Two trailing spacers of 16 dp and 24 dp, each also separated by the column's 22 dp item
        // spacing.
        item { Spacer(Modifier.height(16.dp)) }
        item { Spacer(Modifier.height(24.dp)) }
    }
}

// Horizontal row: a highlighted promo chip first, then one card per movie.
@Composable
private fun LazyItemScope.SupportAndMoviesRow(
    onIpadClick: () -> Unit,
    list: List<com.example.model.movie.MovieItem>,
    selectedMovie: MutableState<com.example.model.movie.MovieItem?>,
) {
    // Column wrapping a horizontal row: the promo chip sits first, then one MovieCard per movie in
    // list.
    Column(
        modifier = Modifier.padding(top = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The promo chip is always the first item, ahead of any movie, and its click goes to
            // onIpadClick.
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
            // A card tap only stores the movie in selectedMovie; nothing in this row plays it or
            // shows a dialog.
            items(list) { movie ->
                MovieCard(
                    movie = movie,
                    onClick = { setSelectedMovie(selectedMovie, movie) },
                )
            }
        }
    }
}

/**
 * Play goes through triggerPlay, so hero plays are recorded as started. heroMovies reads the
 * current hero list each time this item composes.
 */
@Composable
private fun LazyItemScope.HeroCarouselItem(
    context: Context,
    onPlay: (com.example.model.movie.MovieItem) -> Unit,
    heroState: State<List<com.example.model.movie.MovieItem>>,
    selectedHeroMovie: MutableState<com.example.model.movie.MovieItem?>,
    showPortalDialog: MutableState<Boolean>,
) {
    // Download stores the movie before making the portal dialog visible, so the dialog shows
    // with that movie already selected. The carousel advances every 5000 ms (5 seconds).
    MovieHeroCarousel(
        items = heroMovies(heroState),
        onPlay = { movie -> triggerPlay(context, onPlay, movie) },
        onDownload = { movie ->
            setSelectedMovie(selectedHeroMovie, movie)
            setPortalDialogVisible(showPortalDialog, true)
        },
        autoScrollIntervalMs = 5000L,
    )
}

/**
 * The banner's explain action is the screen's onSupportClick.
 */
@Composable
private fun LazyItemScope.SupportBannerItem(onExplainClick: () -> Unit) {
    ServerSupportBannerCard(
        onExplainClick = onExplainClick,
    )
}

/**
 * items are (movie, progress) pairs built from stored progress matched against the loaded lists.
 * Playing one records a start like any other play.
 */
@Composable
private fun LazyItemScope.ContinueWatchingItem(
    strings: LocalizedAppStrings,
    items: List<Pair<com.example.model.movie.MovieItem, Float>>,
    context: Context,
    onPlay: (com.example.model.movie.MovieItem) -> Unit,
) {
    ContinueWatchingRow(
        title = strings.continueWatching,
        items = items,
        onPlay = { movie -> triggerPlay(context, onPlay, movie) },
    )
}

/**
 * The row shows at most ten movies, because top10Movies truncates the list it is given.
 */
@Composable
private fun LazyItemScope.Top10Item(
    strings: LocalizedAppStrings,
    context: Context,
    onPlay: (com.example.model.movie.MovieItem) -> Unit,
    top10State: State<List<com.example.model.movie.MovieItem>>,
) {
    Top10MoviesRow(
        title = strings.top10Today,
        items = top10Movies(top10State),
        onPlay = { movie -> triggerPlay(context, onPlay, movie) },
    )
}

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
    // The returned lambda is what the list item runs. Everything inside it composes in the item's
    // scope.
    return {
        // The title is localized from the same key, "Kiswahili", that the see-all call passes as
        // the category.
        val kiswahiliLabel = AppStrings.categoryLabel("Kiswahili")
        // Keyed on context and the click callback, so the lambda is rebuilt only when one of them
        // changes.
        val onPlay = remember(context, onMovieClick) { { movie: MovieItem -> triggerPlay(context, onMovieClick, movie) } }
        // Keyed on the view model and the State object. The key and visibility states are captured
        // when the lambda is first created, which holds up because the screen remembers both.
        val onSeeAll = remember(model, state) { { kiswahiliRowSeeAll(state, model, titleState, sheetVisible) } }
        MovieRowSection(kiswahiliLabel, kiswahiliItems(state), onPlay, onSeeAll)
    }
}

/**
 * Reads the Kiswahili list at tap time and opens see-all under the "Kiswahili" key.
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
        // The title comes from categoryLabel, while the see-all key stays the raw "Trending
        // Series" string.
        val trendingSeriesLabel = AppStrings.categoryLabel("Trending Series")
        val onPlay = remember(context, onMovieClick) { { movie: MovieItem -> triggerPlay(context, onMovieClick, movie) } }
        val onSeeAll = remember(model, state) { { trendingSeriesRowSeeAll(state, model, titleState, sheetVisible) } }
        MovieRowSection(trendingSeriesLabel, trendingSeriesItems(state), onPlay, onSeeAll)
    }
}

/**
 * Opens see-all under "Trending Series" with the trending series list as it is at tap time.
 */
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
    // The title comes from strings.trendingNow, while the see-all key is the fixed "Trending Now"
    // string below.
    return {
        val trendingNowLabel = strings.trendingNow
        val onPlay = remember(context, onMovieClick) { { movie: MovieItem -> triggerPlay(context, onMovieClick, movie) } }
        val onSeeAll = remember(model, state) { { trendingNowRowSeeAll(state, model, titleState, sheetVisible) } }
        MovieRowSection(trendingNowLabel, trendingNowItems(state), onPlay, onSeeAll)
    }
}

/**
 * Opens see-all under "Trending Now" with the trending list read at tap time.
 */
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
        // The title is localized from "Popular Series", the same key the see-all call uses.
        val popularSeriesLabel = AppStrings.categoryLabel("Popular Series")
        val onPlay = remember(context, onMovieClick) { { movie: MovieItem -> triggerPlay(context, onMovieClick, movie) } }
        val onSeeAll = remember(model, state) { { popularSeriesRowSeeAll(state, model, titleState, sheetVisible) } }
        MovieRowSection(popularSeriesLabel, popularSeriesItems(state), onPlay, onSeeAll)
    }
}

/**
 * Opens see-all under "Popular Series" with the popular series list read at tap time.
 */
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
        // The title comes from strings.newReleases, while the see-all key is "New Releases".
        val newReleasesLabel = strings.newReleases
        val onPlay = remember(context, onMovieClick) { { movie: MovieItem -> triggerPlay(context, onMovieClick, movie) } }
        val onSeeAll = remember(model, state) { { newReleasesRowSeeAll(state, model, titleState, sheetVisible) } }
        MovieRowSection(newReleasesLabel, newReleasesItems(state), onPlay, onSeeAll)
    }
}

/**
 * Opens see-all under "New Releases" with the latest list read at tap time.
 */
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
        // The title comes from strings.genreAction, while the see-all key is "Action".
        val genreActionLabel = strings.genreAction
        val onPlay = remember(context, onMovieClick) { { movie: MovieItem -> triggerPlay(context, onMovieClick, movie) } }
        val onSeeAll = remember(model, state) { { actionSeeAll(state, model, titleState, sheetVisible) } }
        MovieRowSection(genreActionLabel, genreActionItems(state), onPlay, onSeeAll)
    }
}

// Opens the "see all" view for the action genre row.
private fun actionSeeAll(
    moviesState: State<List<MovieItem>>,
    model: MovieAggregatorViewModel,
    showSeeAllTitle: androidx.compose.runtime.MutableState<String>,
    showSeeAllSheet: androidx.compose.runtime.MutableState<Boolean>
) {
    // Reads the action list at tap time through actionMovies, which returns the same value as
    // genreActionItems.
    openSeeAll(model, showSeeAllTitle, showSeeAllSheet, "Action", actionMovies(moviesState))
}

@Composable
private fun LazyItemScope.ComedyMovieRow(
    strings: com.example.ui.i18n.LocalizedAppStrings,
    moviesState: State<List<MovieItem>>,
    onPlay: (MovieItem) -> Unit,
    model: MovieAggregatorViewModel,
    showSeeAllTitle: androidx.compose.runtime.MutableState<String>,
    showSeeAllSheet: androidx.compose.runtime.MutableState<Boolean>,
    context: Context
) {
    // The list is read once for display. The see-all lambda reads the state again when tapped, so
    // it passes the list as it is at that moment.
    val movies = comedyMovies(moviesState)
    MovieRowSection(
        title = strings.genreComedy,
        items = movies,
        onPlay = { triggerPlay(context, onPlay, it) },
        onSeeAll = { openSeeAll(model, showSeeAllTitle, showSeeAllSheet, "Comedy", comedyMovies(moviesState)) }
    )
}

@Composable
private fun LazyItemScope.DramaMovieRow(
    strings: com.example.ui.i18n.LocalizedAppStrings,
    moviesState: State<List<MovieItem>>,
    onPlay: (MovieItem) -> Unit,
    model: MovieAggregatorViewModel,
    showSeeAllTitle: androidx.compose.runtime.MutableState<String>,
    showSeeAllSheet: androidx.compose.runtime.MutableState<Boolean>,
    context: Context
) {
    // Same structure as the comedy row, with the "Drama" key and the drama list.
    val movies = dramaMovies(moviesState)
    MovieRowSection(
        title = strings.genreDrama,
        items = movies,
        onPlay = { triggerPlay(context, onPlay, it) },
        onSeeAll = { openSeeAll(model, showSeeAllTitle, showSeeAllSheet, "Drama", dramaMovies(moviesState)) }
    )
}

@Composable
private fun LazyItemScope.HorrorMovieRow(
    strings: com.example.ui.i18n.LocalizedAppStrings,
    moviesState: State<List<MovieItem>>,
    onPlay: (MovieItem) -> Unit,
    model: MovieAggregatorViewModel,
    showSeeAllTitle: androidx.compose.runtime.MutableState<String>,
    showSeeAllSheet: androidx.compose.runtime.MutableState<Boolean>,
    context: Context
) {
    // Same structure, with the "Horror" key.
    val movies = horrorMovies(moviesState)
    MovieRowSection(
        title = strings.genreHorror,
        items = movies,
        onPlay = { triggerPlay(context, onPlay, it) },
        onSeeAll = { openSeeAll(model, showSeeAllTitle, showSeeAllSheet, "Horror", horrorMovies(moviesState)) }
    )
}

@Composable
private fun LazyItemScope.SciFiMovieRow(
    strings: com.example.ui.i18n.LocalizedAppStrings,
    moviesState: State<List<MovieItem>>,
    onPlay: (MovieItem) -> Unit,
    model: MovieAggregatorViewModel,
    showSeeAllTitle: androidx.compose.runtime.MutableState<String>,
    showSeeAllSheet: androidx.compose.runtime.MutableState<Boolean>,
    context: Context
) {
    // Same structure, with the "Sci-Fi" key, which matches the chip key for that genre.
    val movies = scifiMovies(moviesState)
    MovieRowSection(
        title = strings.genreSciFi,
        items = movies,
        onPlay = { triggerPlay(context, onPlay, it) },
        onSeeAll = { openSeeAll(model, showSeeAllTitle, showSeeAllSheet, "Sci-Fi", scifiMovies(moviesState)) }
    )
}

@Composable
private fun LazyItemScope.RomanceMovieRow(
    strings: com.example.ui.i18n.LocalizedAppStrings,
    moviesState: State<List<MovieItem>>,
    onPlay: (MovieItem) -> Unit,
    model: MovieAggregatorViewModel,
    showSeeAllTitle: androidx.compose.runtime.MutableState<String>,
    showSeeAllSheet: androidx.compose.runtime.MutableState<Boolean>,
    context: Context
) {
    // Same structure, with the "Romance" key.
    val movies = romanceMovies(moviesState)
    MovieRowSection(
        title = strings.genreRomance,
        items = movies,
        onPlay = { triggerPlay(context, onPlay, it) },
        onSeeAll = { openSeeAll(model, showSeeAllTitle, showSeeAllSheet, "Romance", romanceMovies(moviesState)) }
    )
}

@Composable
private fun LazyItemScope.AnimationMovieRow(
    strings: com.example.ui.i18n.LocalizedAppStrings,
    moviesState: State<List<MovieItem>>,
    onPlay: (MovieItem) -> Unit,
    model: MovieAggregatorViewModel,
    showSeeAllTitle: androidx.compose.runtime.MutableState<String>,
    showSeeAllSheet: androidx.compose.runtime.MutableState<Boolean>,
    context: Context
) {
    // Same structure, with the "Animation" key.
    val movies = animationMovies(moviesState)
    MovieRowSection(
        title = strings.genreAnimation,
        items = movies,
        onPlay = { triggerPlay(context, onPlay, it) },
        onSeeAll = { openSeeAll(model, showSeeAllTitle, showSeeAllSheet, "Animation", animationMovies(moviesState)) }
    )
}

// ── Pieces the shelf layout calls ─────────────────────────────────────────

private fun setSelectedMovie(state: MutableState<MovieItem?>, movie: MovieItem?) {
    // Writes the selection. HeroCarouselItem calls this before raising the dialog flag.
    state.value = movie
}

private fun setPortalDialogVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

/**
 * Returns the same value as readSelectedCategory for a given state.
 */
internal fun readActiveCategory(state: MutableState<String>): String = state.value

internal fun setPreviewVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

/**
 * Each reader returns its state's list when called, so a see-all tap gets the list as it is then.
 */
private fun heroMovies(state: State<List<MovieItem>>): List<MovieItem> = state.value

/**
 * take(10) never fails on short lists: 25 items give the first 10, and 4 items give all 4.
 */
private fun top10Movies(state: State<List<MovieItem>>): List<MovieItem> = state.value.take(10)

private fun kiswahiliItems(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun trendingSeriesItems(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun trendingNowItems(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun popularSeriesItems(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun newReleasesItems(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun genreActionItems(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun actionMovies(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun comedyMovies(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun dramaMovies(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun horrorMovies(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun scifiMovies(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun romanceMovies(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun animationMovies(state: State<List<MovieItem>>): List<MovieItem> = state.value

/** The genre chips, shown above every category; the selected one decides what the list shows. */
@Composable
private fun LazyItemScope.CategoryChipsItem(
    onHeaderAction: () -> Unit,
    categories: List<String>,
    selectedCategory: MutableState<String>,
) {
    // The test tag lets UI tests find the chip row.
    LazyRow(
        modifier = Modifier.testTag("home_genre_chips"),
        contentPadding = PaddingValues(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // One lazy item per chip index. Each item builds its content from the full category list
        // and the shared selection state.
        items(categories.size) { index -> with(GenreChipItemContent(categories, selectedCategory)) { Content(index) } }
    }
}

/** A small poster card for the three-column grids. */
@Composable
internal fun CompactMovieCard(item: MovieItem, onClick: () -> Unit) {
    // The whole fixed-height card is clickable. Its test tag includes the tmdbId, so tests can
    // tell cards apart.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(175.dp)
            .clickable(onClick = onClick)
            .testTag("movie_card_${item.tmdbId}"),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = brandDarkSurface)
    ) {
        MovieCardContent(item)
    }
}

/** A card's poster with its title and rating below. */
@Composable
fun MovieCardContent(movie: MovieItem) {
    Column(Modifier.fillMaxSize()) {
        // The poster's weight of 1f gives it whatever height in the 175 dp card the two text lines
        // leave over. Crop fills that area.
        AsyncImage(
            model = movie.posterUrl,
            contentDescription = movie.title,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().weight(1f).background(brandDarkSurfaceVariant)
        )
        // Titles are kept to one line with an ellipsis, so every card in a grid row keeps the same
        // layout.
        Text(
            movie.title,
            color = textPrimary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(start = 6.dp, end = 6.dp, top = 4.dp)
        )
        // The rating part always contains the star, so only a blank releaseYear is ever dropped. A
        // blank year with rating 7.84 gives "★ 7.8"; a non-blank year gives the year, " • ", then
        // the rating. format uses the default locale, so the decimal separator can be a comma.
        Text(
            listOf(movie.releaseYear, "★ %.1f".format(movie.rating)).filter { it.isNotBlank() }.joinToString(" • "),
            color = textSecondary,
            fontSize = 10.sp,
            modifier = Modifier.padding(start = 6.dp, end = 6.dp, bottom = 5.dp)
        )
    }
}

/** A card tap in the see-all grids: recorded as started, then played. */
internal class MovieClickHandler(
    private val movie: MovieItem,
    private val context: Context,
    private val onPlayMovie: (MovieItem) -> Unit,
) : (MovieItem) -> Unit {
    override fun invoke(clicked: MovieItem) = triggerPlay(context, onPlayMovie, movie)
}

/** A genre chip's label. */
internal fun GenreChipContent(isSelected: Boolean, genre: String): @Composable () -> Unit = {
    Text(
        AppStrings.categoryLabel(genre),
        color = if (isSelected) OnDarkPrimary else textPrimary,
        fontSize = 12.sp,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp).testTag("home_chip_$genre")
    )
}
