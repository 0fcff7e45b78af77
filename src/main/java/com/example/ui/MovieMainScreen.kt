/*
 * Draws the app's main frame: a Scaffold with a search-capable top bar, bottom tabs, floating
 * request, share and donate buttons, and a body that shows either search results or the selected
 * tab. The whole frame is swapped for the live TV screen while showTvScreen is set. Dialogs and
 * the player modal are driven by boolean or nullable state flags and are drawn after the frame.
 * Tab changes go through the shared openTab callback, and searches go through submitSearch.
 * Notification extras on the activity's intent are handled in an effect keyed on intentTrigger and
 * removed once used, and openPlayer builds the PlayerActivity intent that card taps use.
 */
package com.example.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.auth.SessionManager
import com.example.data.donation.SonicPesaDonationManager
import com.example.data.download.DownloadStatus
import com.example.data.download.MovieDownloadManager
import com.example.model.MediaItem
import com.example.model.movie.MovieItem
import com.example.ui.components.TechboyTopBar
import com.example.ui.components.UserProfileDialog
import com.example.ui.components.VideoPlayerModal
import com.example.ui.components.community.DownloadsPinVaultManager
import com.example.ui.components.community.MovieRequestDialog
import com.example.ui.components.donation.ServerDonationDialog
import com.example.ui.components.movie.MovieCard
import com.example.ui.components.share.WifiDirectMovieShareDialog
import com.example.ui.i18n.AppStrings
import com.example.ui.movie.MovieAggregatorHomeScreen
import com.example.ui.movie.MovieAggregatorViewModel
import com.example.ui.player.PlayerActivity
import com.example.ui.theme.BrandDarkBg
import com.example.ui.theme.BrandDarkSurface
import com.example.ui.theme.BrandDarkSurfaceVariant
import com.example.ui.theme.BrandLiveRed
import com.example.ui.theme.BrandNeonCyan
import com.example.ui.theme.TextMuted
import kotlinx.coroutines.launch

/**
 * The app's frame: the top bar, the bottom tabs and the selected tab's content. A new
 * [intentTrigger] makes it act on the extras of the activity's current intent.
 */
@Composable
fun MovieMainScreen(modifier: Modifier = Modifier, intentTrigger: Int = 0) {
    val context = LocalContext.current
    // rememberSaveable keeps the tab, query, genre and search state across activity recreation;
    // the dialog flags use plain remember and close again on recreation.
    var selectedTab by rememberSaveable { mutableStateOf(MovieNavTab.HOME) }
    var searchQuery by rememberSaveable { mutableStateOf("") }
    var selectedGenre by rememberSaveable { mutableStateOf("all") }
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Fetched once and kept for this composition, so every recomposition reads the same session
    // flows.
    val sessionManager = remember { SessionManager.getInstance(context) }
    // Collecting the session flows as state makes a login or logout recompose the top bar and the
    // profile dialog.
    val isLoggedIn by sessionManager.isLoggedIn.collectAsState()
    val userName by sessionManager.userName.collectAsState()
    val userEmail by sessionManager.userEmail.collectAsState()
    var showProfileDialog by remember { mutableStateOf(false) }
    // Obtained without a factory from the current ViewModel owner; the home screen, the search
    // results and the notification center all read this one instance.
    val movieViewModel: MovieAggregatorViewModel = viewModel()
    var isSearchActive by rememberSaveable { mutableStateOf(false) }
    var submittedQuery by rememberSaveable { mutableStateOf("") }
    // Card taps leave this screen for PlayerActivity; only My List plays inside the in-screen
    // VideoPlayerModal.
    val onMovieClick: (MovieItem) -> Unit = { openPlayer(context, it) }
    var showDonationDialog by remember { mutableStateOf(false) }
    var showNotifications by remember { mutableStateOf(false) }
    // remember is used only so init runs once while this screen stays composed; its result is
    // discarded.
    remember { MovieDownloadManager.init(context) }
    val allDownloads by MovieDownloadManager.downloads.collectAsState()
    // Rebuilt on each recomposition; the same finished list feeds both the badge count and the
    // notification center.
    val finishedDownloads = allDownloads.filter { it.status == DownloadStatus.COMPLETED }
    val newTitles by movieViewModel.latestMovies.collectAsState()
    // This counter is used only as a remember key. Read state is kept outside Compose and reached
    // through context, so bumping it after "mark all read" is what makes the badge count
    // recompute.
    var notificationsReadTick by remember { mutableStateOf(0) }
    // The list keys compare by content, so a rebuilt but equal download list does not trigger a
    // recount; a new download, a new title or a tick change does.
    val notificationCount = remember(finishedDownloads, newTitles, notificationsReadTick) {
        unreadNotificationCount(context, finishedDownloads, newTitles)
    }
    // Set by openTab when a PIN is needed. The tab changes only in the PIN dialog's success
    // branch, and tapping Downloads while already on it skips the check.
    var showDownloadsPin by remember { mutableStateOf(false) }
    // With a Downloads PIN set, Downloads opens only after the PIN is given.
    val openTab: (MovieNavTab) -> Unit = { tab ->
        if (tab == MovieNavTab.DOWNLOADS && tab != selectedTab && DownloadsPinVaultManager.isPinEnabled(context)) showDownloadsPin = true
        else selectedTab = tab
    }
    // Saveable, so the live TV side stays open across rotation.
    var showTvScreen by rememberSaveable { mutableStateOf(false) }
    var showRequestDialog by remember { mutableStateOf(false) }
    var showShareDialog by remember { mutableStateOf(false) }

    // The gentle server-support prompt, throttled by the donation manager.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this check runs once per entry into composition. The prompt is marked
        // as shown before the dialog opens, so the throttle counts it even if the user dismisses
        // the dialog at once.
        if (SonicPesaDonationManager.shouldShowPeriodicPrompt(context)) {
            SonicPesaDonationManager.markPeriodicPromptShown(context)
            showDonationDialog = true
        }
    }
    // The application context of an Android component is the Application instance, which the
    // view-model factories below need.
    val application = context.applicationContext as Application
    // This one watchlist instance is passed to My List and also backs the player modal's bookmark
    // state, so both views agree on what is saved.
    val watchlistViewModel: WatchlistViewModel = viewModel(factory = WatchlistViewModel.Factory(application))
    val watchlistIds by watchlistViewModel.watchlistIds.collectAsState()
    // A non-null value shows VideoPlayerModal over everything; it is cleared when the modal is
    // dismissed.
    var playingItem by remember { mutableStateOf<MediaItem?>(null) }
    val searchHistoryViewModel: SearchHistoryViewModel = viewModel(factory = SearchHistoryViewModel.Factory(application))
    // Fed to the top bar's history list; items are removed or cleared through the same view model.
    val searchHistory by searchHistoryViewModel.searchHistory.collectAsState()
    // A submitted search (typed or picked from the history) is saved and shows its results.
    val submitSearch: (String) -> Unit = { query ->
        submittedQuery = query
        searchHistoryViewModel.saveSearch(query)
        movieViewModel.searchMovies(query)
    }

    // A new intentTrigger value reruns this block against the activity's current intent. Each
    // handled extra is removed, so a rerun with the same intent does not replay it. One intent may
    // switch the tab, open a title and play a file, in that order.
    LaunchedEffect(intentTrigger) {
        // Outside an Activity there is no intent to read, so the effect ends here.
        val intent = (context as? Activity)?.intent ?: return@LaunchedEffect
        // The extra must equal an enum name exactly; an unknown name is ignored but still removed.
        // Routing through openTab means the Downloads PIN still applies.
        intent.getStringExtra("OPEN_TAB")?.let { tab ->
            MovieNavTab.entries.firstOrNull { it.name == tab }?.let(openTab)
            intent.removeExtra("OPEN_TAB")
        }
        // The new-release notification opens its title in the player.
        if (intent.hasExtra("OPEN_MOVIE_TMDB")) {
            // Missing strings become empty and missing numbers become 0, 0.0 or false. For
            // example, an intent carrying only OPEN_MOVIE_TMDB=550 opens MovieItem(550, "", …)
            // with rating 0.0 and media type "movie".
            openPlayer(
                context,
                MovieItem(
                    tmdbId = intent.getIntExtra("OPEN_MOVIE_TMDB", 0),
                    title = intent.getStringExtra("OPEN_MOVIE_TITLE") ?: "",
                    overview = intent.getStringExtra("OPEN_MOVIE_OVERVIEW") ?: "",
                    posterUrl = intent.getStringExtra("OPEN_MOVIE_POSTER") ?: "",
                    backdropUrl = intent.getStringExtra("OPEN_MOVIE_BACKDROP") ?: "",
                    releaseYear = intent.getStringExtra("OPEN_MOVIE_YEAR") ?: "",
                    rating = intent.getDoubleExtra("OPEN_MOVIE_RATING", 0.0),
                    isSeries = intent.getBooleanExtra("OPEN_MOVIE_IS_SERIES", false)
                )
            )
            // Only the id extra is removed; it is the one the hasExtra check tests, so the other
            // OPEN_MOVIE_* extras left behind have no further effect.
            intent.removeExtra("OPEN_MOVIE_TMDB")
        }
        // The download-completed notification plays the finished file.
        intent.getStringExtra("PLAY_OFFLINE_PATH")?.let { path ->
            val movie = MovieItem(intent.getIntExtra("PLAY_OFFLINE_TMDB", 0), intent.getStringExtra("PLAY_OFFLINE_TITLE") ?: "")
            // Hands the stored file path straight to offline playback; the title falls back to
            // empty and the id to 0 when they are absent.
            playOffline(context, movie, path)
            // Removed so that a later rerun does not start the same file again.
            intent.removeExtra("PLAY_OFFLINE_PATH")
        }
    }

    // The TV badge and the genre chips open the live TV side; its back returns here.
    if (showTvScreen) TechboyTvScreen(
        onBack = { showTvScreen = false; selectedGenre = "all" },
        initialGenre = selectedGenre,
        onNotificationClick = { showNotifications = true },
        onProfileClick = { showProfileDialog = true },
        modifier = modifier
    ) else Scaffold(
        modifier = modifier.testTag("movie_main_screen"),
        containerColor = BrandDarkBg,
        topBar = {
            TechboyTopBar(
                searchQuery = searchQuery,
                onSearchQueryChange = { searchQuery = it },
                selectedGenre = selectedGenre,
                onGenreSelect = { selectedGenre = it; showTvScreen = it != "all" },
                onNotificationClick = { showNotifications = true },
                notificationCount = notificationCount,
                isSearchActive = isSearchActive,
                onSearchClick = { isSearchActive = true },
                onSearchClose = {
                    isSearchActive = false
                    searchQuery = ""
                    submittedQuery = ""
                },
                searchHistory = searchHistory,
                onHistoryItemClick = { query ->
                    searchQuery = query
                    submitSearch(query)
                },
                onHistoryDelete = searchHistoryViewModel::removeSearch,
                onHistoryClear = searchHistoryViewModel::clearHistory,
                onSearchSubmit = submitSearch,
                userName = userName ?: userEmail,
                isLoggedIn = isLoggedIn,
                onProfileClick = { showProfileDialog = true },
                brandBadge = {
                    Surface(
                        onClick = { showTvScreen = true },
                        shape = RoundedCornerShape(6.dp),
                        color = BrandLiveRed,
                        modifier = Modifier.padding(start = 8.dp).testTag("tv_badge"),
                        content = tvBadgeLabel
                    )
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = {
            NavigationBar(containerColor = BrandDarkSurface) {
                // Tabs appear in enum declaration order. Taps go through openTab, so Downloads
                // still asks for the PIN when one is set.
                MovieNavTab.entries.forEach { tab ->
                    NavigationBarItem(
                        selected = tab == selectedTab,
                        onClick = { openTab(tab) },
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
        },
        floatingActionButton = {
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The floating buttons only raise dialog flags; the dialogs themselves are
                // composed after the Scaffold.
                Surface(
                    onClick = { showRequestDialog = true },
                    shape = RoundedCornerShape(20.dp),
                    color = BrandDarkSurfaceVariant,
                    border = BorderStroke(1.dp, BrandNeonCyan),
                    modifier = Modifier.testTag("request_button"),
                    content = requestButtonLabel
                )
                // Fixed at 36dp high with narrow padding so it lines up with the donate chip
                // below.
                OutlinedButton(
                    onClick = { showShareDialog = true },
                    border = BorderStroke(1.dp, BrandNeonCyan),
                    contentPadding = PaddingValues(horizontal = 12.dp),
                    modifier = Modifier.height(36.dp).testTag("share_button"),
                    content = shareButtonLabel
                )
                // The donate chip opens the same dialog that the periodic prompt and the home
                // screen's support action open.
                Surface(
                    onClick = { showDonationDialog = true },
                    shape = RoundedCornerShape(20.dp),
                    color = BrandDarkSurfaceVariant,
                    border = BorderStroke(1.dp, Color(0xFFEC4899)),
                    modifier = Modifier.height(36.dp).testTag("donate_button"),
                    content = donateButtonLabel
                )
            }
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding).background(BrandDarkBg).testTag("tab_content_${selectedTab.name}")) {
            // The branches are checked in order. An active search with a submitted, non-blank
            // query replaces whichever tab is selected, while typing alone changes nothing.
            // Closing the search clears submittedQuery, so from Downloads, submitting "matrix"
            // shows results and closing returns to Downloads.
            when {
                isSearchActive && submittedQuery.isNotBlank() -> MovieSearchResults(movieViewModel, onMovieClick)
                // Reached only when openTab found no PIN set or the PIN dialog verified the PIN.
                selectedTab == MovieNavTab.DOWNLOADS -> MovieDownloadsTab()
                // The home screen shares this screen's view model, so its data and the search
                // results come from the same source.
                selectedTab == MovieNavTab.HOME -> MovieAggregatorHomeScreen(
                    viewModel = movieViewModel,
                    onMovieClick = onMovieClick,
                    // The portal dialog navigates here once a download has started.
                    onBack = { openTab(MovieNavTab.DOWNLOADS) },
                    onSupportClick = { showDonationDialog = true }
                )
                // The stream view model is created only once this tab composes. A saved title is
                // swapped for the catalogue entry with the same id; if none matches, for example
                // before the catalogue has loaded, the saved item is played as it is.
                selectedTab == MovieNavTab.MY_LIST -> {
                    // The live TV catalogue (loaded once the tab shows): saved titles play on their streams from it.
                    val streamViewModel: StreamMediaViewModel = viewModel(factory = StreamMediaViewModel.Factory(application))
                    MovieMyListTab(
                        watchlistViewModel = watchlistViewModel,
                        snackbarHostState = snackbarHostState,
                        onPlayMovie = { item -> playingItem = streamViewModel.getAllMediaItems().firstOrNull { it.id == item.id } ?: item },
                        onBrowse = { selectedTab = MovieNavTab.HOME }
                    )
                }
                // The else branch covers any tab without content here and leaves the body empty.
                selectedTab == MovieNavTab.SETTINGS -> MovieSettingsTab()
                else -> {}
            }
        }
    }

    // A successful login only closes the dialog, since the session flows update the UI. A logout
    // closes it and then shows the snackbar from the screen's scope.
    if (showProfileDialog) {
        UserProfileDialog(
            isLoggedIn = isLoggedIn,
            userName = userName,
            userEmail = userEmail,
            onDismiss = { showProfileDialog = false },
            onLoginSuccess = { showProfileDialog = false },
            onLogout = {
                sessionManager.logout()
                showProfileDialog = false
                scope.launch { showLogoutSnackbar(snackbarHostState) }
            }
        )
    }
    // Playing a title or opening Downloads closes the center first. Opening Downloads also leaves
    // the TV screen, because the center can be opened from there, and goes through openTab for the
    // PIN check.
    if (showNotifications) {
        MovieNotificationsCenter(
            downloads = finishedDownloads,
            movies = newTitles,
            strings = AppStrings.current,
            onPlayMovie = { showNotifications = false; onMovieClick(it) },
            onOpenDownloadsTab = { showNotifications = false; showTvScreen = false; openTab(MovieNavTab.DOWNLOADS) },
            onMarkAllRead = {
                markAllNotificationsRead(context, finishedDownloads, newTitles)
                notificationsReadTick++
            },
            onDismiss = { showNotifications = false }
        )
    }
    // The same flag is raised by the periodic prompt, the donate chip and the home screen's
    // support action.
    if (showDonationDialog) {
        ServerDonationDialog(onDismiss = { showDonationDialog = false })
    }
    // The verify lambda returns its Boolean to the dialog, which tells it whether the PIN matched.
    if (showDownloadsPin) {
        DownloadsPinDialog("Weka PIN ya Vipakuliwa", onDismiss = { showDownloadsPin = false }) { pin ->
            DownloadsPinVaultManager.verifyPin(context, pin).also {
                // On success the tab is set directly instead of through openTab, which would only
                // reopen the PIN dialog.
                if (it) {
                    showDownloadsPin = false
                    selectedTab = MovieNavTab.DOWNLOADS
                }
            }
        }
    }
    // The request dialog manages its own content and only reports when it is dismissed.
    if (showRequestDialog) {
        MovieRequestDialog(onDismiss = { showRequestDialog = false })
    }
    // Opened with no title preselected; the share dialog starts empty.
    if (showShareDialog) {
        WifiDirectMovieShareDialog(initialItem = null, onDismiss = { showShareDialog = false })
    }
    // The bookmark state comes from the live set of ids. A toggle reports whether the item was
    // added or removed, and the matching snackbar is launched from the screen scope.
    playingItem?.let { item ->
        VideoPlayerModal(
            mediaItem = item,
            isInWatchlist = item.id in watchlistIds,
            onDismiss = { playingItem = null },
            onBookmarkToggle = { saved ->
                watchlistViewModel.toggleWatchlist(saved) { added -> scope.launch { showBookmarkSnackbar(added, snackbarHostState, saved) } }
            },
            onShare = { shareMedia(context, it) }
        )
    }
}

/** Room below a tab's scrolling content, so its last items scroll clear of the floating buttons. */
internal val FloatingButtonsClearance = 160.dp

/** The titles found for the submitted search, as cards. */
@Composable
private fun MovieSearchResults(viewModel: MovieAggregatorViewModel, onMovieClick: (MovieItem) -> Unit) {
    // Both flows come from the same view model that submitSearch drives.
    val results by viewModel.searchResults.collectAsState()
    val isSearching by viewModel.isSearching.collectAsState()
    when {
        // The searching check runs first, so a search still in progress shows the spinner instead
        // of briefly showing "no results".
        isSearching -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = BrandNeonCyan) }
        results.isEmpty() -> Box(Modifier.fillMaxSize().padding(32.dp), Alignment.Center) {
            Text(AppStrings.current.noSearchResults, color = TextMuted, textAlign = TextAlign.Center)
        }
        else -> LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize().testTag("search_results"),
            contentPadding = PaddingValues(start = 10.dp, top = 10.dp, end = 10.dp, bottom = FloatingButtonsClearance),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Cells are built by index without keys, in the order the view model returned them.
            items(results.size) { index -> MovieCard(results[index], onMovieClick, Modifier.fillMaxWidth()) }
        }
    }
}

/** Opens [movie] in the player with the extras PlayerActivity reads. */
internal fun openPlayer(context: Context, movie: MovieItem) {
    // The TMDB id is sent as a string and the media type as "tv" or "movie", taken from isSeries.
    context.startActivity(
        Intent(context, PlayerActivity::class.java)
            .putExtra(PlayerActivity.EXTRA_TMDB_ID, movie.tmdbId.toString())
            .putExtra(PlayerActivity.EXTRA_TITLE, movie.title)
            .putExtra(PlayerActivity.EXTRA_OVERVIEW, movie.overview)
            .putExtra(PlayerActivity.EXTRA_YEAR, movie.releaseYear)
            .putExtra(PlayerActivity.EXTRA_RATING, movie.rating)
            .putExtra(PlayerActivity.EXTRA_MEDIA_TYPE, if (movie.isSeries) "tv" else "movie")
    )
}
