package com.example.ui

import android.app.Activity
import android.app.Application
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.components.TechboyTopBar
import com.example.ui.theme.BrandDarkBg
import com.example.ui.theme.BrandDarkSurface
import com.example.ui.theme.BrandNeonCyan
import com.example.ui.theme.TextMuted

/**
 * The app's frame: the top bar, the bottom tabs and the selected tab's content. A new
 * [intentTrigger] makes it act on the extras of the activity's current intent.
 */
@Composable
fun MovieMainScreen(modifier: Modifier = Modifier, intentTrigger: Int = 0) {
    val context = LocalContext.current
    var selectedTab by rememberSaveable { mutableStateOf(MovieNavTab.HOME) }
    var searchQuery by rememberSaveable { mutableStateOf("") }
    var selectedGenre by rememberSaveable { mutableStateOf("all") }
    var isSearchActive by rememberSaveable { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    val application = context.applicationContext as Application
    val watchlistViewModel: WatchlistViewModel = viewModel(factory = WatchlistViewModel.Factory(application))
    val searchHistoryViewModel: SearchHistoryViewModel = viewModel(factory = SearchHistoryViewModel.Factory(application))
    val searchHistory by searchHistoryViewModel.searchHistory.collectAsState()

    LaunchedEffect(intentTrigger) {
        val intent = (context as? Activity)?.intent ?: return@LaunchedEffect
        intent.getStringExtra("OPEN_TAB")?.let { tab ->
            MovieNavTab.entries.firstOrNull { it.name == tab }?.let { selectedTab = it }
            intent.removeExtra("OPEN_TAB")
        }
    }

    Scaffold(
        modifier = modifier.testTag("movie_main_screen"),
        containerColor = BrandDarkBg,
        topBar = {
            TechboyTopBar(
                searchQuery = searchQuery,
                onSearchQueryChange = { searchQuery = it },
                selectedGenre = selectedGenre,
                onGenreSelect = { selectedGenre = it },
                onNotificationClick = {},
                isSearchActive = isSearchActive,
                onSearchClick = { isSearchActive = true },
                onSearchClose = { isSearchActive = false },
                searchHistory = searchHistory,
                onHistoryItemClick = { searchQuery = it; searchHistoryViewModel.saveSearch(it) },
                onHistoryDelete = searchHistoryViewModel::removeSearch,
                onHistoryClear = searchHistoryViewModel::clearHistory,
                onSearchSubmit = searchHistoryViewModel::saveSearch
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = {
            NavigationBar(containerColor = BrandDarkSurface) {
                MovieNavTab.entries.forEach { tab ->
                    NavigationBarItem(
                        selected = tab == selectedTab,
                        onClick = { selectedTab = tab },
                        icon = { Icon(tab.icon, contentDescription = null) },
                        label = { Text(tab.localizedTitle()) },
                        modifier = Modifier.testTag("tab_${tab.name}"),
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = BrandNeonCyan,
                            selectedTextColor = BrandNeonCyan,
                            unselectedIconColor = TextMuted,
                            unselectedTextColor = TextMuted
                        )
                    )
                }
            }
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding).background(BrandDarkBg).testTag("tab_content_${selectedTab.name}")) {
            if (selectedTab == MovieNavTab.MY_LIST) {
                MovieMyListTab(
                    watchlistViewModel = watchlistViewModel,
                    snackbarHostState = snackbarHostState,
                    onPlayMovie = { playWatchlistItem(context, it) },
                    onBrowse = { selectedTab = MovieNavTab.HOME }
                )
            }
        }
    }
}
