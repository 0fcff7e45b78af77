package com.example.ui.movie

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.movie.NhdApiManager
import com.example.model.movie.MovieItem
import com.example.ui.components.movie.NhdDownloadPortalDialog
import com.example.ui.i18n.AppStrings
import com.example.ui.theme.brandElectricPurple
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

    /**
     * Shows one of three states: an error card with retry, a spinner, or the genre-filtered movie
     * list. The category screen replaces all three while it is open.
     */
    @Composable
    fun MovieAggregatorHomeScreen(
        modifier: Modifier = Modifier,
        viewModel: MovieAggregatorViewModel,
        onMovieClick: (MovieItem) -> Unit = {},
        onBack: () -> Unit = {},
        onSearch: () -> Unit = {},
        onFilter: () -> Unit = {},

    ) {
        val context = LocalContext.current
        val strings = AppStrings.current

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
        val isLoading by viewModel.isLoading.collectAsState()
        val errorMessage by viewModel.errorMessage.collectAsState()

        // These use remember, so they are reset when this composable leaves composition.
        var selectedMovie by remember { mutableStateOf<MovieItem?>(null) }
        var showPortalDialog by remember { mutableStateOf(false) }
        var showCategorySheet by remember { mutableStateOf(false) }
        var selectedCategory by remember { mutableStateOf("") }

        // ── Category screen and genre chips ───────────────────────────────
        val categoryMovies by viewModel.categoryMovies.collectAsState()
        val isLoadingMoreCategory by viewModel.isLoadingMoreCategory.collectAsState()
        // Starts on "All", the first chip and the value the back handler resets to.
        var selectedGenreChip by remember { mutableStateOf("All") }
        val genreChips = remember { listOf("All", "Kiswahili", "Series", "K-Drama", "Bollywood", "Turkish", "Nollywood", "2026", "2025", "Action", "Sci-Fi", "Horror", "Comedy", "Drama", "Romance", "Animation", "2024") }
        val specialFilterMovies by viewModel.specialFilterMovies.collectAsState()
        val isLoadingSpecialFilter by viewModel.isLoadingSpecialFilter.collectAsState()

        // This runs once on first composition with "All" and again on every chip change. A change
        // cancels the previous run.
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
        // This is recomputed only when a loaded list changes. Progress entries whose id is not
        // among the loaded movies are dropped. When several lists share a tmdbId, allMovies keeps
        // the entry from the later list.
        val jellyfinProgressMap = remember(allMovies) {
            NhdApiManager.getContinueWatchingProgress(context).mapNotNull { (id, progress) ->
                allMovies[id]?.let { it to progress }
            }
        }

        // ── Category screen replaces the home content while open ──────────
        if (showCategorySheet) {
            // This handler is registered only while the category screen is open, so back closes it
            // before any other handling.
            BackHandler { showCategorySheet = false }
            MovieCategoryScreen(
                selectedCategory,
                categoryMovies,
                isLoadingMoreCategory,
                { movie -> onMovieClick(movie) },
                { viewModel.loadMoreCategory(selectedCategory) },
                { showCategorySheet = false }
            )
            // The early return skips the home content, the genre back handler and the portal
            // dialog while the category screen is open.
            return
        }

        // Back resets the genre filter to "All"
        if (selectedGenreChip != "All") {
            // This handler is registered only off "All". On "All", back falls through to whatever
            // handler sits outside this screen.
            BackHandler { selectedGenreChip = "All" }
        }

        // ── Root ──────────────────────────────────────────────────────────
        // Full screen with no background of its own; the caller provides it.
        Box(modifier = modifier.fillMaxSize()) {

            // Branch order matters. Error is tested before loading, and both require hero and
            // trending to be empty. Once either list has items, content is shown even while
            // loading or after an error.
            when {
                // Error
                !errorMessage.isNullOrBlank() && !isLoading &&
                        hero.isEmpty() && trending.isEmpty() -> {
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
                            Button(
                                onClick = { viewModel.retry() },
                                colors = ButtonDefaults.buttonColors(containerColor = brandElectricPurple),
                                shape  = RoundedCornerShape(12.dp),
                                contentPadding = PaddingValues(horizontal = 28.dp, vertical = 12.dp)
                            ) { Text(strings.retry) }
                        }
                    }
                }
                // Loading
                isLoading && hero.isEmpty() && trending.isEmpty() -> {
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

                    // The named genres below use their own lists. "All", "K-Drama", the years and
                    // every other chip read specialFilterMovies and show an empty list until that
                    // key is loaded. "Series" combines trending and popular series, keeping the
                    // trending copy of a duplicate.
                    LazyColumn(
                        modifier       = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(
                            top    = 6.dp,
                            bottom = 100.dp
                        ),
                        verticalArrangement = Arrangement.spacedBy(22.dp)
                    ) {

                        // Both values are set together because the dialog opens only when both are
                        // set.
                        items(displayMovies) { movie ->
                            Text(
                                movie.title,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                color = textPrimary,
                                maxLines = 1,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { selectedMovie = movie; showPortalDialog = true }
                                    .padding(8.dp)
                            )
                        }
                    }
                }
            }

        }

        // This is drawn after the root Box so the dialog sits above the home content. Dismissing
        // or navigating clears both values, so the same movie can be opened again.
        if (showPortalDialog && selectedMovie != null) {
            // The `!!` is needed because a delegated var can't be smart-cast. Copying it into a
            // val keeps the movie passed to the dialog fixed while the callbacks clear
            // selectedMovie.
            val inspectedMovie = selectedMovie!!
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
