/*
 * Holds the movie screens' UI state as StateFlows and fills them by launching coroutines that call
 * MovieAggregatorRepository and TafsiriwaRepository. Construction starts loading the home rows,
 * seven genre rows and the Tafsiriwa list. After that the UI calls methods for links, search,
 * paged category lists and special filters, and each one writes into its own private flow that is
 * exposed read-only. Links, search and the category pager each keep a Job, so a new request
 * cancels the one before it. Only loadHomeData and loadMoviesWithVidSrcPriority set errorMessage,
 * and both map the failure through formatUserFriendlyError.
 */
package com.example.ui.movie

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.movie.MovieAggregatorRepository
import com.example.data.movie.TafsiriwaRepository
import com.example.data.tmdb.TmdbRepository
import com.example.model.movie.MovieItem
import com.example.model.movie.MovieLink
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * All work runs in viewModelScope, so every coroutine launched here is cancelled when the
 * ViewModel is cleared.
 */
class MovieAggregatorViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Internal rather than private, so other code in the module can share the same repository
     * instance.
     */
    internal val repository = MovieAggregatorRepository()

    private val _heroMovies = MutableStateFlow<List<MovieItem>>(emptyList())
    val heroMovies: StateFlow<List<MovieItem>> = _heroMovies.asStateFlow()

    private val _trendingMovies = MutableStateFlow<List<MovieItem>>(emptyList())
    val trendingMovies: StateFlow<List<MovieItem>> = _trendingMovies.asStateFlow()

    private val _latestMovies = MutableStateFlow<List<MovieItem>>(emptyList())
    val latestMovies: StateFlow<List<MovieItem>> = _latestMovies.asStateFlow()

    private val _trendingSeries = MutableStateFlow<List<MovieItem>>(emptyList())
    val trendingSeries: StateFlow<List<MovieItem>> = _trendingSeries.asStateFlow()

    private val _popularSeries = MutableStateFlow<List<MovieItem>>(emptyList())
    val popularSeries: StateFlow<List<MovieItem>> = _popularSeries.asStateFlow()

    /**
     * The genre flows are internal, so code outside this class in the module can also write to
     * them.
     */
    internal val _actionMovies = MutableStateFlow<List<MovieItem>>(emptyList())
    val actionMovies: StateFlow<List<MovieItem>> = _actionMovies.asStateFlow()

    internal val _comedyMovies = MutableStateFlow<List<MovieItem>>(emptyList())
    val comedyMovies: StateFlow<List<MovieItem>> = _comedyMovies.asStateFlow()

    internal val _dramaMovies = MutableStateFlow<List<MovieItem>>(emptyList())
    val dramaMovies: StateFlow<List<MovieItem>> = _dramaMovies.asStateFlow()

    internal val _horrorMovies = MutableStateFlow<List<MovieItem>>(emptyList())
    val horrorMovies: StateFlow<List<MovieItem>> = _horrorMovies.asStateFlow()

    internal val _scifiMovies = MutableStateFlow<List<MovieItem>>(emptyList())
    val scifiMovies: StateFlow<List<MovieItem>> = _scifiMovies.asStateFlow()

    internal val _romanceMovies = MutableStateFlow<List<MovieItem>>(emptyList())
    val romanceMovies: StateFlow<List<MovieItem>> = _romanceMovies.asStateFlow()

    internal val _animationMovies = MutableStateFlow<List<MovieItem>>(emptyList())
    val animationMovies: StateFlow<List<MovieItem>> = _animationMovies.asStateFlow()

    private val _tafsiriwaMovies = MutableStateFlow<List<MovieItem>>(emptyList())
    val tafsiriwaMovies: StateFlow<List<MovieItem>> = _tafsiriwaMovies.asStateFlow()

    private val _isLoadingTafsiriwa = MutableStateFlow(false)
    val isLoadingTafsiriwa: StateFlow<Boolean> = _isLoadingTafsiriwa.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _movieLinks = MutableStateFlow<List<MovieLink>>(emptyList())
    val movieLinks: StateFlow<List<MovieLink>> = _movieLinks.asStateFlow()

    private val _isLoadingLinks = MutableStateFlow(false)
    val isLoadingLinks: StateFlow<Boolean> = _isLoadingLinks.asStateFlow()
    /**
     * Kept so getMovieLinks can cancel a fetch for an earlier title before starting the next.
     */
    private var linksJob: Job? = null

    /**
     * Kotlin runs property initializers and init blocks in source order, so the fields declared
     * below this block are not yet set while it runs. The three loaders called here touch only
     * flows declared above.
     */
    init {
        loadHomeData()
        loadAllCategories()
        loadTafsiriwaMovies() // Background fetch on startup
    }

    private val _searchResults = MutableStateFlow<List<MovieItem>>(emptyList())
    val searchResults: StateFlow<List<MovieItem>> = _searchResults.asStateFlow()

    private val _isSearching = MutableStateFlow(false)
    val isSearching: StateFlow<Boolean> = _isSearching.asStateFlow()
    private var searchJob: Job? = null

    // Category Browser State
    private val _categoryMovies = MutableStateFlow<List<MovieItem>>(emptyList())
    val categoryMovies: StateFlow<List<MovieItem>> = _categoryMovies.asStateFlow()

    private val _isLoadingMoreCategory = MutableStateFlow(false)
    val isLoadingMoreCategory: StateFlow<Boolean> = _isLoadingMoreCategory.asStateFlow()

    /**
     * Paging state for the see-all screen. currentCategoryPage is the last page merged, and
     * canLoadMoreCategory turns false after a page comes back empty.
     */
    private var currentCategoryPage = 1
    private var canLoadMoreCategory = true
    private var activeCategoryTitle: String = ""
    private var categoryJob: Job? = null

    // Generic Genre ID Mapping for TMDB
    private val genreIdMap = mapOf(
        "Action" to 28,
        "Comedy" to 35,
        "Drama" to 18,
        "Horror" to 27,
        "Sci-Fi" to 878,
        "Romance" to 10749,
        "Animation" to 16
    )

    /**
     * The branches are checked in order, so subclasses are caught early. A SocketTimeoutException
     * is also an IOException, yet it matches the second branch and gets the slow-network text. A
     * null throwable gets the generic message.
     */
    private fun formatUserFriendlyError(throwable: Throwable?): String {
        if (throwable == null) return "Imeshindikana kupakia filamu. Tafadhali angalia mtandao wako kisha jaribu tena."
        val message = throwable.message ?: ""
        // The text is lowercased so the substring checks match whatever casing the message uses.
        val msg = message.lowercase()
        
        return when {
            throwable is UnknownHostException ||
            msg.contains("unable to resolve host") ||
            msg.contains("no address associated with hostname") ||
            msg.contains("unknownhostexception") -> {
                "Imeshindikana kupakia filamu. Tafadhali angalia mtandao wako kisha jaribu tena."
            }
            throwable is SocketTimeoutException ||
            msg.contains("timeout") ||
            msg.contains("timed out") -> {
                "Mtandao uko taratibu sana. Tafadhali angalia intaneti yako kisha jaribu tena."
            }
            throwable is ConnectException ||
            throwable is IOException ||
            msg.contains("failed to connect") ||
            msg.contains("network is unreachable") -> {
                "Imeshindikana kupakia filamu. Tafadhali angalia mtandao wako kisha jaribu tena."
            }
            else -> {
                // Messages that already start with one of the two app message prefixes are passed
                // through unchanged, so text built upstream survives. Any other message becomes
                // the generic one.
                if (message.startsWith("Imeshindikana") || message.startsWith("Mtandao")) {
                    message
                } else {
                    "Imeshindikana kupakia filamu. Tafadhali angalia mtandao wako kisha jaribu tena."
                }
            }
        }
    }

    /**
     * The error is cleared before the fetch, so a retry hides the old message while loading.
     */
    private fun loadHomeData() {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _errorMessage.value = null

                val result = repository.getHomeScreenData()

                if (result.isSuccess) {
                    val data =
                        result.getOrNull()
                    // A success with null data leaves all five rows as they were, yet still clears
                    // the error.
                    if (data != null) {
                        _heroMovies.value = data.heroMovies
                        _trendingMovies.value = data.trendingMovies
                        _latestMovies.value = data.latestMovies
                        _trendingSeries.value = data.trendingSeries
                        _popularSeries.value = data.popularSeries
                    }
                    _errorMessage.value = null
                } else {
                    _errorMessage.value =
                        formatUserFriendlyError(result.exceptionOrNull())
                    // The raw exception message goes only to stderr. The UI sees just the mapped
                    // text.
                    System.err.println("MOVIE_AGGREGATOR_ERROR: ${result.exceptionOrNull()?.message}")
                }

                _isLoading.value = false

            } catch (e: Exception) {
                _errorMessage.value = formatUserFriendlyError(e)
                _isLoading.value = false
                System.err.println("MOVIE_AGGREGATOR_EXCEPTION: ${e.message}")
            }
        }
    }

    /**
     * Each child launch fills its own row independently. A failed or null result leaves that row's
     * previous list, so a refresh never blanks a row that loaded before.
     */
    private fun loadAllCategories() {
        viewModelScope.launch {
            try {
                // Launch all 7 category loads in parallel
                launch { repository.getCategoryMoviesPaged("Action", 28, 1).getOrNull()?.let { _actionMovies.value = it } }
                launch { repository.getCategoryMoviesPaged("Comedy", 35, 1).getOrNull()?.let { _comedyMovies.value = it } }
                launch { repository.getCategoryMoviesPaged("Drama", 18, 1).getOrNull()?.let { _dramaMovies.value = it } }
                launch { repository.getCategoryMoviesPaged("Horror", 27, 1).getOrNull()?.let { _horrorMovies.value = it } }
                launch { repository.getCategoryMoviesPaged("Sci-Fi", 878, 1).getOrNull()?.let { _scifiMovies.value = it } }
                launch { repository.getCategoryMoviesPaged("Romance", 10749, 1).getOrNull()?.let { _romanceMovies.value = it } }
                launch { repository.getCategoryMoviesPaged("Animation", 16, 1).getOrNull()?.let { _animationMovies.value = it } }
            } catch (e: Exception) {
                System.err.println("MOVIE_AGGREGATOR_EXCEPTION_CATS: ${e.message}")
            }
        }
    }

    /**
     * A successful call with null data gives empty lists. Of the results, the first five become
     * the hero row and the whole list becomes the latest row, so hero items also show in latest.
     */
    fun loadMoviesWithVidSrcPriority(page: Int = 1) {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _errorMessage.value = null

                val result = repository.getMoviesWithVidSrcPriority(page)

                if (result.isSuccess) {
                    val movies = result.getOrNull() ?: emptyList()
                    _heroMovies.value = movies.take(5)
                    _latestMovies.value = movies
                } else {
                    _errorMessage.value =
                        formatUserFriendlyError(result.exceptionOrNull())
                }

                _isLoading.value = false

            } catch (e: Exception) {
                _errorMessage.value = formatUserFriendlyError(e)
                _isLoading.value = false
            }
        }
    }

    /**
     * onResult runs on viewModelScope's main dispatcher. Both a failed Result and a thrown
     * exception report false.
     */
    fun validateMovieVidSrc(tmdbId: Int, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                val result = repository.validateVidSrcAvailability(tmdbId)
                onResult(result.getOrNull() ?: false)

            } catch (e: Exception) {
                onResult(false)
            }
        }
    }

    /**
     * The job is cancelled before the Tafsiriwa branch, so a pending network fetch cannot later
     * overwrite the local links set here.
     */
    fun getMovieLinks(tmdbId: Int, title: String) {
        // The previous title's fetch is dropped, so its links never replace this title's.
        linksJob?.cancel()
        // Intercept Tafsiriwa movie IDs
        if (TafsiriwaRepository.isTafsiriwaMovie(tmdbId)) {
            // The cancelled job rethrows CancellationException without resetting its flag, so this
            // clears a loading state it may have left on.
            _isLoadingLinks.value = false
            _movieLinks.value = TafsiriwaRepository.getMovieLinks(tmdbId)
            return
        }

        linksJob = viewModelScope.launch {
            try {
                _isLoadingLinks.value = true
                // Old links are cleared at once, so the previous title's links are not shown while
                // this one loads.
                _movieLinks.value = emptyList()

                val result = repository.getMovieLinks(tmdbId, title)

                if (result.isSuccess) {
                    _movieLinks.value = result.getOrNull() ?: emptyList()
                } else {
                    _movieLinks.value = emptyList()
                }

                _isLoadingLinks.value = false

            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _movieLinks.value = emptyList()
                _isLoadingLinks.value = false
            }
        }
    }

    /**
     * Reloads only the home rows and genre rows. The Tafsiriwa list and cached special filters are
     * left as they are.
     */
    fun refresh() {
        try {
            loadHomeData()
            loadAllCategories()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * initialMovies counts as page 1, so the call at the end fetches page 2 right away.
     */
    fun openCategorySeeAll(categoryTitle: String, initialMovies: List<MovieItem>) {
        activeCategoryTitle = categoryTitle
        // A page still loading for the previous category is dropped.
        categoryJob?.cancel()
        // The cancelled job skips its reset once inactive, so the flag is cleared here. This must
        // happen before loadMoreCategoryMovies, which returns early while the flag is true.
        _isLoadingMoreCategory.value = false
        currentCategoryPage = 1
        canLoadMoreCategory = true
        _categoryMovies.value = initialMovies
        loadMoreCategoryMovies(categoryTitle)
    }

    fun loadMoreCategoryMovies(categoryTitle: String) {
        // Allows one page in flight at a time and stops after an empty page.
        if (_isLoadingMoreCategory.value || !canLoadMoreCategory) return
        categoryJob = viewModelScope.launch {
            try {
                _isLoadingMoreCategory.value = true
                // Example: after openCategorySeeAll the page is 1, so page 2 is requested. If page
                // 2 returns items, currentCategoryPage becomes 2 and the next call asks for 3.
                val nextPage = currentCategoryPage + 1
                
                // "Kiswahili" pages come from TafsiriwaRepository. Every other title goes to the
                // TMDB-backed repository.
                val result = if (categoryTitle == "Kiswahili") {
                    TafsiriwaRepository.fetchTafsiriwaMovies(nextPage)
                } else {
                    // A title missing from genreIdMap gives a null genre id, which is passed on as
                    // is, as loadSpecialFilter does.
                    val genreId = genreIdMap[categoryTitle]
                    repository.getCategoryMoviesPaged(categoryTitle, genreId, nextPage)
                }
                
                // On a failed Result neither the page nor canLoadMoreCategory changes, so the next
                // call retries the same page.
                if (result.isSuccess) {
                    val newItems = result.getOrNull() ?: emptyList()
                    if (newItems.isEmpty()) {
                        canLoadMoreCategory = false
                    } else {
                        currentCategoryPage = nextPage
                        // De-duplicate combined lists by type and TMDB id
                        val combined = _categoryMovies.value + newItems
                        // distinctBy keeps the first occurrence, so items already shown keep their
                        // order. Movie 550 and series 550 have keys "mv_550" and "tv_550", so both
                        // stay.
                        _categoryMovies.value = combined.distinctBy {
                            (if (it.isSeries) "tv" else "mv") + "_" + it.tmdbId
                        }
                    }
                }
            } catch (e: Exception) {
            } finally {
                // A dropped page leaves the flag to the category opened after it.
                if (isActive) _isLoadingMoreCategory.value = false
            }
        }
    }

    // Holds the movies loaded for each special filter key
    private val _specialFilterMovies = MutableStateFlow<Map<String, List<MovieItem>>>(emptyMap())
    /**
     * A map from filter key to its merged list, so each key loaded stays cached side by side.
     */
    val specialFilterMovies: StateFlow<Map<String, List<MovieItem>>> = _specialFilterMovies.asStateFlow()

    private val _isLoadingSpecialFilter = MutableStateFlow(false)
    /**
     * One flag shared by all keys. It goes false as soon as any filter load finishes.
     */
    val isLoadingSpecialFilter: StateFlow<Boolean> = _isLoadingSpecialFilter.asStateFlow()

    /**
     * Only known keys are loaded. A key that loaded an empty list is not treated as cached, so it
     * is fetched again on the next call.
     */
    fun loadSpecialFilter(key: String) {
        if (key !in TmdbRepository.SPECIAL_FILTER_KEYS) return
        // Skip if already loaded
        if (_specialFilterMovies.value[key]?.isNotEmpty() == true) return

        viewModelScope.launch {
            try {
                _isLoadingSpecialFilter.value = true
                // Fetch the first 2 pages
                val p1 = repository.getCategoryMoviesPaged(key, null, 1).getOrNull() ?: emptyList()
                val p2 = repository.getCategoryMoviesPaged(key, null, 2).getOrNull() ?: emptyList()
                val combined = (p1 + p2).distinctBy {
                    (if (it.isSeries) "tv" else "mv") + "_" + it.tmdbId
                }
                // The new map replaces only this key's entry and keeps the others.
                _specialFilterMovies.value = _specialFilterMovies.value + (key to combined)
            } catch (_: Exception) {
            } finally {
                _isLoadingSpecialFilter.value = false
            }
        }
    }

    // Load Tafsiriwa Movies specifically
    fun loadTafsiriwaMovies(page: Int = 1) {
        // Success with page 1 replaces the list. Later pages are appended. A failed Result leaves
        // the list as it was.
        viewModelScope.launch {
            try {
                _isLoadingTafsiriwa.value = true
                val result = TafsiriwaRepository.fetchTafsiriwaMovies(page)
                if (result.isSuccess) {
                    val list = result.getOrNull() ?: emptyList()
                    if (page == 1) {
                        _tafsiriwaMovies.value = list
                    } else {
                        val combined = _tafsiriwaMovies.value + list
                        // Deduplicated by tmdbId alone, so of two items sharing an id only the
                        // first is kept.
                        _tafsiriwaMovies.value = combined.distinctBy { it.tmdbId }
                    }
                }
            } catch (e: Exception) {
            } finally {
                _isLoadingTafsiriwa.value = false
            }
        }
    }

    /**
     * A blank query cancels any running search and clears the results without calling the
     * repository.
     */
    fun searchMovies(query: String) {
        // A newer query drops the search still running, so only the latest one shows.
        searchJob?.cancel()
        if (query.isBlank()) {
            _searchResults.value = emptyList()
            _isSearching.value = false
            return
        }
        searchJob = viewModelScope.launch {
            // Set after the cancel, so a dropped search cannot leave the flag from the newer
            // query's point of view.
            _isSearching.value = true
            val result = repository.searchMovies(query)
            if (result.isSuccess) {
                _searchResults.value = result.getOrNull() ?: emptyList()
            } else {
                _searchResults.value = emptyList()
            }
            // A failed Result shows no results instead of keeping the last query's list.
            _isSearching.value = false
        }
    }
}
