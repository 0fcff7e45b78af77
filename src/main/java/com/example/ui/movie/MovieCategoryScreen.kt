/*
 * Shows one movie category as a three-column grid under a top bar, and asks the caller for more
 * titles as the user nears the end. The grid's scroll state feeds a derived "near bottom" flag,
 * and an effect keyed on that flag and the list size calls onLoadMore unless a load is already
 * running. The caller owns both movies and isLoadingMore, so paging only continues if it passes
 * back the grown list and clears the flag. While a load runs, a full-width spinner row follows the
 * titles.
 */
package com.example.ui.movie

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.PaddingValues
import com.example.model.movie.MovieItem
import com.example.ui.FloatingButtonsClearance
import com.example.ui.i18n.AppStrings

/**
 * movies is the whole list loaded so far, not a single page, because the title count and the
 * paging trigger both read its size.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MovieCategoryScreen(
    categoryTitle: String,
    movies: List<MovieItem>,
    isLoadingMore: Boolean = false,
    onMovieClick: (MovieItem) -> Unit,
    onLoadMore: () -> Unit = {},
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The state is remembered so the scroll position survives recomposition, and the bottom check
    // reads its layout info.
    val gridState = rememberLazyGridState()
    val displayTitle = AppStrings.categoryLabel(categoryTitle)

    // Detect bottom hit
    val reachedBottom = remember {
        // Wrapping the check in derivedStateOf means readers react only when the boolean flips,
        // not on every scrolled pixel.
        androidx.compose.runtime.derivedStateOf {
            // With 30 titles the threshold is 24, so the flag turns true once index 24 is visible.
            // With no visible items the index falls back to 0, and an empty grid never counts as
            // reached.
            val lastVisibleItemIndex = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            val totalCount = gridState.layoutInfo.totalItemsCount
            totalCount > 0 && lastVisibleItemIndex >= totalCount - 6
        }
    }

    // Runs each time the flag flips, and again when a load has added titles, so a bottom that is
    // still reached then asks for the next page. A failed load adds none and is not retried here.
    LaunchedEffect(reachedBottom.value, movies.size) {
        // isLoadingMore is not an effect key, so its return to false does not relaunch the effect
        // by itself.
        if (reachedBottom.value && !isLoadingMore) {
            onLoadMore()
        }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(
                            text = displayTitle,
                            color = com.example.ui.theme.textPrimary,
                            fontSize = 19.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // Shows the loaded count, so 40 titles read "40+ HD" and the number grows
                        // with each page.
                        Text(
                            text = "${movies.size}+ HD",
                            color = com.example.ui.theme.brandNeonCyan,
                            fontSize = 11.5.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        // A null contentDescription gives the back button no spoken label.
                        Icon(
                            imageVector = BackIcon,
                            contentDescription = null
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = com.example.ui.theme.brandDarkBg.copy(alpha = 0.96f)
                )
            )
        },
        containerColor = com.example.ui.theme.brandDarkBg
    ) { innerPadding ->
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 10.dp),
            contentPadding = PaddingValues(start = 0.dp, top = 10.dp, end = 0.dp, bottom = FloatingButtonsClearance),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            state = gridState
        ) {
            // Keys join tmdbId with the position, so a title repeated across pages still gets a
            // unique key.
            itemsIndexed(
                items = movies,
                key = { index, it -> "${it.tmdbId}_$index" }
            ) { index, _ ->
                movieCategoryItemContent(movies, onMovieClick)(this, index)
            }

            // The spinner row spans all three columns and adds one to totalItemsCount, which moves
            // the bottom threshold by one while it is shown.
            if (isLoadingMore) {
                item(span = { GridItemSpan(3) }) {
                    LoadingIndicator()
                }
            }
        }
    }
}

/**
 * The auto-mirrored arrow flips to point the other way in right-to-left layouts.
 */
internal val BackIcon: ImageVector
    get() = Icons.AutoMirrored.Filled.ArrowBack

/** The spinner under the grid while the next page loads. */
@Composable
internal fun LoadingIndicator() {
    // The spinner is centred in a full-width box padded by 16dp.
    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = com.example.ui.theme.brandNeonCyan)
    }
}
