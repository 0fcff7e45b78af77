/*
 * Loads five content sections (hero slides, movies, series, sports and live channels) in parallel
 * from MediaRepository and publishes each through a read-only StateFlow, along with loading, error
 * and connection flags. Search and category lookups work on whatever those flows hold at call
 * time, so before the first load completes they see empty lists. Each new load cancels the one
 * still running. The nested Factory creates the view model for a ViewModelProvider.
 */
package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.MediaRepository
import com.example.model.HeroSlide
import com.example.model.MediaCategory
import com.example.model.MediaItem
import com.example.model.MediaType
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class StreamMediaViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = MediaRepository(application)

    private val _heroSlides = MutableStateFlow<List<HeroSlide>>(emptyList())
    val heroSlides: StateFlow<List<HeroSlide>> = _heroSlides.asStateFlow()

    private val _movies = MutableStateFlow<List<MediaItem>>(emptyList())
    val movies: StateFlow<List<MediaItem>> = _movies.asStateFlow()

    private val _series = MutableStateFlow<List<MediaItem>>(emptyList())
    val series: StateFlow<List<MediaItem>> = _series.asStateFlow()

    private val _sports = MutableStateFlow<List<MediaItem>>(emptyList())
    val sports: StateFlow<List<MediaItem>> = _sports.asStateFlow()

    private val _liveChannels = MutableStateFlow<List<MediaItem>>(emptyList())
    val liveChannels: StateFlow<List<MediaItem>> = _liveChannels.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * Starts as true so the UI does not show a disconnected state before the first load has
     * reported.
     */
    private val _isBackendConnected = MutableStateFlow<Boolean>(true)
    val isBackendConnected: StateFlow<Boolean> = _isBackendConnected.asStateFlow()

    /**
     * Holds the running load so the next call to loadAllContent can cancel it.
     */
    private var loadJob: Job? = null

    init {
        // Creating the view model starts a load right away, so callers need no separate first
        // call.
        loadAllContent()
    }

    /**
     * Reruns the full load, with the same cancellation of any load still in flight.
     */
    fun refreshConfig() {
        loadAllContent()
    }

    fun loadAllContent() {
        // A load still running is dropped, so its older results never follow this one's.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _isLoading.value = true
            // Clears the error from an earlier failed load before the new requests start.
            _errorMessage.value = null

            // Fetch all sections in parallel
            val heroDeferred = async { repository.getHeroSlides() }
            val moviesDeferred = async { repository.getMovies() }
            val seriesDeferred = async { repository.getSeries() }
            val sportsDeferred = async { repository.getSports() }
            val liveTvDeferred = async { repository.getLiveChannels() }

            // These awaits run in order, but all five requests are already running, so the total
            // wait is roughly that of the slowest one.
            val heroRes = heroDeferred.await()
            val moviesRes = moviesDeferred.await()
            val seriesRes = seriesDeferred.await()
            val sportsRes = sportsDeferred.await()
            val liveRes = liveTvDeferred.await()

            // A failed section is replaced by an empty list rather than keeping its previous
            // contents.
            _heroSlides.value = heroRes.getOrElse { emptyList() }
            _movies.value = moviesRes.getOrElse { emptyList() }
            _series.value = seriesRes.getOrElse { emptyList() }
            _sports.value = sportsRes.getOrElse { emptyList() }
            _liveChannels.value = liveRes.getOrElse { emptyList() }

            // The backend counts as connected if any of the requests succeeded
            val connected = heroRes.isSuccess || moviesRes.isSuccess || seriesRes.isSuccess || sportsRes.isSuccess || liveRes.isSuccess
            _isBackendConnected.value = connected
            // This message is set only when all five requests failed; partial failures just leave
            // their sections empty.
            if (!connected) _errorMessage.value = "Imeshindikana kuunganisha na seva. Angalia mtandao wako kisha jaribu tena."

            // Reached only when the job runs to completion.
            _isLoading.value = false
        }
    }

    /**
     * Hero items are added first, and distinctBy keeps the first item for each id. If id 7 appears
     * both in the hero slides and in movies, only the hero slide's item remains.
     */
    fun getAllMediaItems(): List<MediaItem> {
        val list = mutableListOf<MediaItem>()
        list.addAll(_heroSlides.value.map { it.mediaItem })
        list.addAll(_movies.value)
        list.addAll(_series.value)
        list.addAll(_sports.value)
        list.addAll(_liveChannels.value)
        return list.distinctBy { it.id }
    }

    /**
     * An empty query with an empty filter returns every item from getAllMediaItems.
     */
    fun searchGlobal(query: String, genreFilter: String = ""): GlobalSearchResult {
        val all = getAllMediaItems()
        val qTrimmed = query.trim().lowercase()
        val filterTrimmed = genreFilter.trim().lowercase()

        val filtered = all.filter { item ->
            val matchesQuery = if (qTrimmed.isEmpty()) true else {
                // Each field is matched as a case-insensitive substring, so the query "sim"
                // matches the title "Simba".
                item.title.lowercase().contains(qTrimmed) ||
                item.swahiliSubtitle.lowercase().contains(qTrimmed) ||
                item.description.lowercase().contains(qTrimmed) ||
                item.tags.any { it.lowercase().contains(qTrimmed) }
            }

            // An empty filter, "zote" or the top bar's "all" applies no genre filter.
            val matchesGenre = if (filterTrimmed.isEmpty() || filterTrimmed == "zote" || filterTrimmed == "all") true else {
                // Filter by tags or standard categories
                val catStr = item.category.lowercase()
                // Tags are also matched by substring, so the filter "doc" matches the tag
                // "Documentary".
                val checkTags = item.tags.any { it.lowercase().contains(filterTrimmed) }

                // The keyword table is checked only when the category and tags both fail to match.
                // It maps "live tv", "filamu", "series" and "michezo" to media types, and any
                // other filter value matches nothing here.
                catStr.contains(filterTrimmed) || checkTags || when (filterTrimmed) {
                    "tanzania", "local", "tanzania tv" -> {
                        item.category.contains("tanzania", true) || item.category.contains("local", true) ||
                        item.tags.any { it.contains("tanzania", true) || it.contains("local", true) } ||
                        listOf("ebn", "itv", "clouds", "wasafi", "azam", "tbc").any { item.title.contains(it, true) }
                    }
                    "live tv" -> item.type == MediaType.LIVE_TV
                    "filamu" -> item.type == MediaType.MOVIE
                    "series" -> item.type == MediaType.SERIES
                    "michezo" -> item.type == MediaType.SPORT
                    else -> false
                }
            }

            matchesQuery && matchesGenre
        }

        // Live channels and all other items are returned in separate lists, and the count covers
        // both.
        return GlobalSearchResult(
            filtered.filter { it.type == MediaType.LIVE_TV },
            filtered.filter { it.type != MediaType.LIVE_TV },
            filtered.size
        )
    }

    fun getCategoryMedia(category: MediaCategory): List<MediaItem> {
        return when (category) {
            MediaCategory.ALL -> getAllMediaItems()
            MediaCategory.TANZANIA -> {
                // Applies the same local-channel rule that searchGlobal uses for "tanzania", but
                // only to live channels.
                val local = _liveChannels.value.filter { 
                    it.category.contains("tanzania", true) || it.category.contains("local", true) ||
                    it.tags.any { t -> t.contains("tanzania", true) || t.contains("local", true) } ||
                    listOf("ebn", "itv", "clouds", "wasafi", "azam", "tbc").any { channelName -> it.title.contains(channelName, true) }
                }
                // If no channel matches, all live channels are returned instead. The result is
                // therefore empty only when there are no channels at all.
                if (local.isNotEmpty()) local else _liveChannels.value
            }
            MediaCategory.MOVIES -> _movies.value
            MediaCategory.SERIES -> _series.value
            MediaCategory.SPORTS -> _sports.value
            MediaCategory.LIVE -> _liveChannels.value
            // Any category or tag containing "doc" counts, in any letter case.
            MediaCategory.DOCUMENTARY -> getAllMediaItems().filter { it.category.contains("doc", true) || it.tags.any { t -> t.contains("doc", true) } }
        }
    }

    class Factory(private val application: Application) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom also accepts supertypes, so a request for ViewModel itself yields a
            // StreamMediaViewModel.
            if (modelClass.isAssignableFrom(StreamMediaViewModel::class.java)) {
                return StreamMediaViewModel(application) as T
            }
            // Any class that fails the check above throws instead of being created.
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
