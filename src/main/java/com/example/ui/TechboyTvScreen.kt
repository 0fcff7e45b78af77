/*
 * Draws the live TV screen. It holds search, genre, tab, category and player state, and collects
 * the catalogue and watchlist flows from two view models. The body's `when` picks one view in a
 * fixed order: search results whenever there is a query or a genre other than "all", then the
 * Orodha tab, then the error, then the loading spinner, then the live list, and otherwise the home
 * list. The home list shows every row when the category is ALL, or one category's list otherwise.
 * Every view shares the same three callbacks for bookmarking, checking bookmarks and playing. A
 * non-null playingItem lays the player modal over the whole screen.
 */
package com.example.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.model.MediaCategory
import com.example.model.MediaItem
import com.example.ui.components.EmptyStateCard
import com.example.ui.components.HeroCarousel
import com.example.ui.components.MainGenreChips
import com.example.ui.components.TechboyTopBar
import com.example.ui.components.VideoPlayerModal
import com.example.ui.theme.BrandDarkBg
import com.example.ui.theme.BrandDarkSurface
import com.example.ui.theme.BrandNeonCyan
import com.example.ui.theme.TextMuted
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import kotlinx.coroutines.launch

/**
 * The live TV side: the backend's own catalogue (hero slides, channels, films, series, sports) in
 * the Home, Live TV and Orodha tabs, with the top bar's search and genre chips, category chips, the
 * watchlist and the player modal. Back returns to [onBack]; the genre chip starts at [initialGenre],
 * and the top bar's bell and profile call [onNotificationClick] and [onProfileClick].
 */
@Composable
fun TechboyTvScreen(
    onBack: () -> Unit,
    initialGenre: String,
    onNotificationClick: () -> Unit,
    onProfileClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The view models get the Application, not the Activity context, so they do not hold a
    // reference to a screen.
    val application = context.applicationContext as Application
    // viewModel() returns the same instance for the owning ViewModelStoreOwner on every
    // recomposition; the factory runs only when no instance exists yet.
    val viewModel: StreamMediaViewModel = viewModel(factory = StreamMediaViewModel.Factory(application))
    val watchlistViewModel: WatchlistViewModel = viewModel(factory = WatchlistViewModel.Factory(application))
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    // Each flow is collected into Compose state, so any new value from the view model recomposes
    // the parts that read it.
    val heroSlides by viewModel.heroSlides.collectAsState()
    val movies by viewModel.movies.collectAsState()
    val series by viewModel.series.collectAsState()
    val sports by viewModel.sports.collectAsState()
    val liveChannels by viewModel.liveChannels.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val watchlist by watchlistViewModel.cachedWatchlist.collectAsState()
    val watchlistIds by watchlistViewModel.watchlistIds.collectAsState()

    // Tab, query, genre, search mode and category are saveable and survive configuration changes.
    var selectedTab by rememberSaveable { mutableStateOf(MainNavTab.HOME) }
    var searchQuery by rememberSaveable { mutableStateOf("") }
    var selectedGenre by rememberSaveable { mutableStateOf(initialGenre) }
    var isSearchActive by rememberSaveable { mutableStateOf(false) }
    var selectedCategory by rememberSaveable { mutableStateOf(MediaCategory.ALL) }
    // The item being played uses plain remember, so it is lost when the activity is recreated and
    // the player closes.
    var playingItem by remember { mutableStateOf<MediaItem?>(null) }

    // Takes Any? so it can be passed any id value, and checks membership in the collected id set.
    val isBookmarked: (Any?) -> Boolean = { it in watchlistIds }
    val onWatchItem: (MediaItem) -> Unit = { playingItem = it }
    // The toggle callback reports whether the item was added; the snackbar call is launched in the
    // screen's coroutine scope because that callback is not a coroutine.
    val onBookmarkToggle: (MediaItem) -> Unit = { item ->
        watchlistViewModel.toggleWatchlist(item) { added -> scope.launch { showBookmarkSnackbar(added, snackbarHostState, item) } }
    }

    // Back always goes to onBack here; Back is not first used to close search or the player.
    BackHandler(onBack = onBack)

    Scaffold(
        modifier = modifier.testTag("techboy_tv_screen"),
        containerColor = BrandDarkBg,
        topBar = {
            TechboyTopBar(
                searchQuery = searchQuery,
                onSearchQueryChange = { searchQuery = it },
                selectedGenre = selectedGenre,
                onGenreSelect = { selectedGenre = it },
                onNotificationClick = onNotificationClick,
                isSearchActive = isSearchActive,
                onSearchClick = { isSearchActive = true },
                onSearchClose = {
                    isSearchActive = false
                    searchQuery = ""
                },
                onProfileClick = onProfileClick
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = {
            NavigationBar(containerColor = BrandDarkSurface) {
                // The tabs are drawn in the enum's declaration order, and the icon `when` must
                // cover every entry.
                MainNavTab.entries.forEach { tab ->
                    NavigationBarItem(
                        selected = tab == selectedTab,
                        onClick = { selectedTab = tab },
                        icon = {
                            Icon(
                                when (tab) {
                                    MainNavTab.HOME -> Icons.Default.Home
                                    MainNavTab.LIVE -> Icons.Default.LiveTv
                                    MainNavTab.WATCHLIST -> Icons.Default.Bookmark
                                },
                                contentDescription = null
                            )
                        },
                        label = { Text(tab.title) },
                        modifier = Modifier.testTag("tv_tab_${tab.name}"),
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
        Box(Modifier.fillMaxSize().padding(padding).testTag("tv_tab_content_${selectedTab.name}")) {
            // The branch order sets precedence. For example, on the LIVE tab with a blank query,
            // the genre "all" and an error message set, the error view is shown and not the
            // channel list.
            when {
                // "all" is the genre value that means no filter, so the screen shows search
                // results when either a query or a real genre is set.
                searchQuery.isNotBlank() || selectedGenre != "all" -> TvSearchResults(
                    result = remember(searchQuery, selectedGenre, heroSlides, movies, series, sports, liveChannels) {
                        viewModel.searchGlobal(searchQuery, selectedGenre)
                    },
                    isBookmarked = isBookmarked,
                    onWatchItem = onWatchItem,
                    onBookmarkToggle = onBookmarkToggle,
                    onSelectSuggestion = { genre ->
                        searchQuery = ""
                        selectedGenre = genre
                    }
                )
                selectedTab == MainNavTab.WATCHLIST -> TvWatchlistTab(
                    items = watchlist,
                    // The watchlist keeps no stream: a title still in the catalogue plays its own.
                    onWatchItem = { item -> playingItem = viewModel.getAllMediaItems().firstOrNull { it.id == item.id } ?: item },
                    onRemoveBookmark = onBookmarkToggle
                )
                // Checked after the watchlist branch, so the Orodha tab still shows saved titles
                // while the catalogue is failing.
                errorMessage != null -> Column(
                    modifier = Modifier.fillMaxSize().padding(top = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        errorMessage.orEmpty(),
                        color = TextSecondary,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(horizontal = 24.dp).testTag("tv_error_message")
                    )
                    // The card's refresh action asks the view model to reload its config.
                    EmptyStateCard(onRefresh = { viewModel.refreshConfig() })
                }
                // The spinner shows only while loading with no channels and no movies; once either
                // list has items, the lists show even during loading.
                isLoading && liveChannels.isEmpty() && movies.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    CircularProgressIndicator(color = BrandNeonCyan)
                }
                // The Live TV tab lists every live channel vertically, keyed by id. Compose needs
                // keys unique in a list, so two channels with the same id would throw.
                selectedTab == MainNavTab.LIVE -> LazyColumn(
                    modifier = Modifier.fillMaxSize().testTag("tv_live_list"),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    items(
                        count = liveChannels.size,
                        key = LiveTvChannelItemsKey({ (it as MediaItem).id }, liveChannels),
                        contentType = LiveTvChannelItemsContentType(LiveTvChannelItemsDefaultContentType, liveChannels)
                    ) { index -> with(LiveTvChannelItemsBody(liveChannels, onWatchItem, isBookmarked, onBookmarkToggle)) { invoke(index) } }
                }
                else -> LazyColumn(modifier = Modifier.fillMaxSize().testTag("tv_home_list")) {
                    // The hero carousel's watch button uses the same play path as every other
                    // card.
                    item { HeroCarousel(slides = heroSlides, onWatchClick = onWatchItem) }
                    item {
                        // Chips follow the MediaCategory declaration order and are keyed by each
                        // category's id.
                        val categories = MediaCategory.entries.toTypedArray()
                        LazyRow(
                            modifier = Modifier.fillMaxWidth().testTag("tv_category_chips"),
                            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            items(
                                count = categories.size,
                                key = CategoryChipsItemsKey({ (it as MediaCategory).id }, categories),
                                contentType = CategoryChipsItemsContentType(CategoryChipsItemsDefaultContentType, categories)
                            ) { index -> CategoryChipsItemContent(categories, selectedCategory, onCategorySelect = { selectedCategory = it })(this, index) }
                        }
                    }
                    // ALL shows the fixed home rows; any other chip replaces them with that
                    // category's list.
                    if (selectedCategory == MediaCategory.ALL) {
                        tvHomeRows(
                            liveChannels = liveChannels,
                            movies = movies,
                            series = series,
                            sports = sports,
                            tanzaniaChannels = viewModel.getCategoryMedia(MediaCategory.TANZANIA),
                            isBookmarked = isBookmarked,
                            onWatchItem = onWatchItem,
                            onBookmarkToggle = onBookmarkToggle
                        )
                    } else {
                        tvCategoryList(
                            category = selectedCategory,
                            items = viewModel.getCategoryMedia(selectedCategory),
                            isBookmarked = isBookmarked,
                            onWatchItem = onWatchItem,
                            onBookmarkToggle = onBookmarkToggle
                        )
                    }
                }
            }
        }
    }

    // Drawn after the Scaffold, so it lies over the whole screen; its bookmark state comes from
    // the same id set that the cards use.
    playingItem?.let { item ->
        VideoPlayerModal(
            mediaItem = item,
            isInWatchlist = item.id in watchlistIds,
            onDismiss = { playingItem = null },
            onBookmarkToggle = onBookmarkToggle,
            onShare = { shareMedia(context, it) }
        )
    }
}

/** The home's rows with every category: channels, films, series, sports and Tanzania's channels. */
private fun LazyListScope.tvHomeRows(
    liveChannels: List<MediaItem>,
    movies: List<MediaItem>,
    series: List<MediaItem>,
    sports: List<MediaItem>,
    tanzaniaChannels: List<MediaItem>,
    isBookmarked: (Any?) -> Boolean,
    onWatchItem: (MediaItem) -> Unit,
    onBookmarkToggle: (MediaItem) -> Unit
) {
    // Each section is a header item followed by a separate item that holds a horizontal row, so
    // the outer list scrolls section by section.
    item { TvRowHeader("🔴 Chaneli Live") }
    item {
        TvRow("tv_row_channels") {
            items(
                count = liveChannels.size,
                key = HomeChannelsRowKey({ it.id }, liveChannels),
                contentType = HomeChannelsRowContentType(HomeChannelsRowDefaultContentType, liveChannels)
            ) { index -> HomeChannelsRowContent(liveChannels, onWatchItem, isBookmarked, onBookmarkToggle)(this, index, currentComposer, 0) }
        }
    }
    item { TvRowHeader("🎬 Filamu Mpya") }
    item {
        TvRow("tv_row_movies") {
            items(
                count = movies.size,
                key = HomeMoviesRowKey({ it.id }, movies),
                contentType = HomeMoviesRowContentType(HomeMoviesRowDefaultContentType, movies)
            ) { index -> HomeMoviesRowContent(movies, isBookmarked, onWatchItem, onBookmarkToggle)(this, index, currentComposer, 0) }
        }
    }
    // This row passes no key, so its posters are identified by position.
    item { TvRowHeader("📺 Tamthilia Maarufu") }
    item {
        TvRow("tv_row_series") {
            items(
                count = series.size,
                contentType = HomeSeriesRowContentType(PosterRowDefaultContentType, series)
            ) { index -> with(HomeSeriesRowBody(series, isBookmarked, onWatchItem, onBookmarkToggle)) { invoke(index) } }
        }
    }
    item { TvRowHeader("⚽ Michezo Live") }
    item {
        TvRow("tv_row_sports") {
            items(
                count = sports.size,
                key = HomeSportsRowKey({ it.id }, sports),
                contentType = HomeSportsRowContentType(HomeSportsRowDefaultContentType, sports)
            ) { index -> HomeSportsRowContent(sports, onWatchItem, isBookmarked, onBookmarkToggle)(this, index, currentComposer, 0) }
        }
    }
    item { TvRowHeader("🇹🇿 Chaneli za Nyumbani") }
    item {
        TvRow("tv_row_tanzania") {
            items(
                count = tanzaniaChannels.size,
                key = HomeTanzaniaRowKey({ it.id }, tanzaniaChannels),
                contentType = HomeTanzaniaRowContentType(HomeTanzaniaRowDefaultContentType, tanzaniaChannels)
            ) { index -> HomeTanzaniaRowContent(tanzaniaChannels, onWatchItem, isBookmarked, onBookmarkToggle)(this, index, currentComposer, 0) }
        }
    }
}

/** The titles of one category chip: films and series as posters then rows, sports and the rest as cards or rows. */
private fun LazyListScope.tvCategoryList(
    category: MediaCategory,
    items: List<MediaItem>,
    isBookmarked: (Any?) -> Boolean,
    onWatchItem: (MediaItem) -> Unit,
    onBookmarkToggle: (MediaItem) -> Unit
) {
    // MOVIES and SERIES put the same list in twice: once as a horizontal poster row, then as
    // vertical rows. The poster keys live inside the inner LazyRow, so the same ids in the outer
    // list do not clash.
    when (category) {
        MediaCategory.MOVIES -> {
            item {
                TvRow("tv_category_posters") {
                    items(
                        count = items.size,
                        key = MoviesDedicatedPosterKey({ (it as MediaItem).id }, items),
                        contentType = MoviesDedicatedPosterContentType(MoviesDedicatedPosterDefaultContentType, items)
                    ) { index -> MoviesDedicatedPosterContent(items, isBookmarked, onWatchItem, onBookmarkToggle)(this, index) }
                }
            }
            items(
                count = items.size,
                key = MoviesDedicatedRowKey({ (it as MediaItem).id }, items),
                contentType = MoviesDedicatedRowContentType(MoviesDedicatedRowDefaultContentType, items)
            ) { index -> TvListRow { MoviesDedicatedRowContent(items, isBookmarked, onWatchItem, onBookmarkToggle)(this@items, index) } }
        }
        MediaCategory.SERIES -> {
            item {
                TvRow("tv_category_posters") {
                    items(
                        count = items.size,
                        key = SeriesPosterKey({ it.id }, items),
                        contentType = SeriesPosterContentType(SeriesPosterDefaultContentType.INSTANCE, items)
                    ) { index -> SeriesPosterContent(items, isBookmarked, onWatchItem, onBookmarkToggle)(this, index) }
                }
            }
            items(
                count = items.size,
                key = SeriesRowKey({ it.id }, items),
                contentType = SeriesRowContentType(SeriesRowDefaultContentType.INSTANCE, items)
            ) { index -> TvListRow { SeriesRowContent(items, isBookmarked, onWatchItem, onBookmarkToggle)(this@items, index) } }
        }
        // Sports rows are keyed by id but pass no content type.
        MediaCategory.SPORTS -> items(count = items.size, key = SportsItemKey({ it.id }, items)) { index ->
            TvListRow { SportsItemContent(items, onWatchItem, isBookmarked, onBookmarkToggle)(this@items, index) }
        }
        else -> items(
            count = items.size,
            key = CategoryRowKey({ it.id }, items),
            contentType = CategoryRowContentType(CategoryRowDefaultContentType, items)
        ) { index -> TvListRow { CategoryRowContent(items, isBookmarked, onWatchItem, onBookmarkToggle)(this@items, index) } }
    }
}

/** What the top bar's search and genre chip found: channels, then films and shows; or suggestions. */
@Composable
private fun TvSearchResults(
    result: GlobalSearchResult,
    isBookmarked: (Any?) -> Boolean,
    onWatchItem: (MediaItem) -> Unit,
    onBookmarkToggle: (MediaItem) -> Unit,
    onSelectSuggestion: (String) -> Unit
) {
    // With nothing found, the view offers genre suggestions instead of results, and returns before
    // the results list is built.
    if (result.totalCount == 0) {
        // Skips the first entry of MainGenreChips and uses each remaining key. The keys are the
        // row's item keys, so they must be unique.
        val suggestions = MainGenreChips.drop(1).map { it.key }
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp).testTag("tv_search_empty"),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Hakuna kilichopatikana", color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(
                "Jaribu neno jingine au chagua moja ya haya:",
                color = TextSecondary,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 6.dp, bottom = 14.dp)
            )
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(
                    count = suggestions.size,
                    key = SearchEmptyStateKey({ it as String }, suggestions),
                    contentType = SearchEmptyStateContentType(SearchEmptyStateDefaultContentType, suggestions)
                ) { index -> SearchEmptyStateItemContent(suggestions, onSelectSuggestion)(this, index) }
            }
        }
        return
    }
    // The channels come before the films and shows. A section is drawn only when it has matches,
    // and its header shows that section's count.
    val channels = result.matchedChannels
    val titles = result.matchedMoviesAndShows
    LazyColumn(modifier = Modifier.fillMaxSize().testTag("tv_search_results")) {
        if (channels.isNotEmpty()) {
            item { TvRowHeader("📡 Chaneli (${channels.size})") }
            item {
                TvRow("tv_search_channels") {
                    items(
                        count = channels.size,
                        key = SearchChannelsRowKey({ (it as MediaItem).id }, channels),
                        contentType = SearchChannelsRowContentType(SearchChannelsRowDefaultContentType, channels)
                    ) { index -> with(SearchChannelsRowBody(channels, onWatchItem, isBookmarked, onBookmarkToggle)) { invoke(index) } }
                }
            }
        }
        if (titles.isNotEmpty()) {
            item { TvRowHeader("🎬 Filamu na Vipindi (${titles.size})") }
            item {
                TvRow("tv_search_titles") {
                    items(
                        count = titles.size,
                        key = SearchTitlesRowKey({ (it as MediaItem).id }, titles),
                        contentType = SearchTitlesRowContentType(PosterRowDefaultContentType, titles)
                    ) { index -> with(SearchTitlesRowBody(titles, isBookmarked, onWatchItem, onBookmarkToggle)) { invoke(index) } }
                }
            }
        }
    }
}

/** The Orodha tab: the local watchlist (the My List tab's), newest first. */
@Composable
private fun TvWatchlistTab(items: List<MediaItem>, onWatchItem: (MediaItem) -> Unit, onRemoveBookmark: (MediaItem) -> Unit) {
    // With no saved titles only the empty message is shown, and the list is not built.
    if (items.isEmpty()) {
        Box(Modifier.fillMaxSize().padding(32.dp).testTag("tv_watchlist_empty"), Alignment.Center) {
            Text("Orodha yako bado ni tupu", color = TextMuted, textAlign = TextAlign.Center)
        }
        return
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("tv_watchlist"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Keyed by id, so removing one title keeps the other rows' state in place.
        items(
            count = items.size,
            key = WatchlistItemKey({ it.id }, items),
            contentType = WatchlistContentType(WatchlistDefaultContentType, items)
        ) { index -> WatchlistItemContent(items, onWatchItem, onRemoveBookmark)(this, index) }
    }
}

/**
 * Section heading shared by the home rows and the search results.
 */
@Composable
private fun TvRowHeader(title: String) {
    Text(
        title,
        color = TextPrimary,
        fontSize = 17.sp,
        fontWeight = FontWeight.ExtraBold,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 18.dp, bottom = 8.dp)
    )
}

/**
 * Horizontal row with 16dp edge padding and 12dp gaps. Its content is LazyListScope items, so each
 * card composes only when it scrolls into view.
 */
@Composable
private fun TvRow(tag: String, content: LazyListScope.() -> Unit) {
    LazyRow(
        modifier = Modifier.fillMaxWidth().testTag(tag),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        content = content
    )
}

/**
 * Gives vertical category rows the same 16dp side inset as the headers.
 */
@Composable
private fun TvListRow(content: @Composable () -> Unit) {
    Box(Modifier.padding(horizontal = 16.dp, vertical = 5.dp)) { content() }
}

/** Hands the title and its stream on to the apps that share text. */
internal fun shareMedia(context: Context, item: MediaItem) {
    // Sends the title as the subject and the title plus the stream URL on the next line as the
    // text.
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, item.title)
        .putExtra(Intent.EXTRA_TEXT, "${item.title}\n${item.streamUrl}".trim())
    // Always goes through the system chooser, so the user picks the target app each time.
    context.startActivity(Intent.createChooser(send, "Shiriki"))
}
