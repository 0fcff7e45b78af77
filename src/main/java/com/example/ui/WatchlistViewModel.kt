package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.WatchlistRepository
import com.example.data.local.TechboyDatabase
import com.example.model.MediaItem
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class WatchlistViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: WatchlistRepository

    // Watchlist state exposed to the UI, backed by the local database
    val cachedWatchlist: StateFlow<List<MediaItem>>
    val watchlistIds: StateFlow<Set<String>>

    init {
        val db = TechboyDatabase.getDatabase(application)
        repository = WatchlistRepository(db.watchlistDao())
        
        // WhileSubscribed(5000) keeps the database collection alive five seconds after the last
        // collector leaves, so a rotation does not restart it; before the first emission the value
        // is emptyList().
        cachedWatchlist = repository.cachedWatchlistItems
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
            
        // isWatchlisted reads this value directly, so it is collected for as long as the view
        // model lives, with or without a screen collecting it.
        watchlistIds = repository.watchlistIds
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())
    }

    /**
     * Toggles an item in the cached watchlist and reports through [onResult]
     * the boolean returned by the repository.
     */
    fun toggleWatchlist(mediaItem: MediaItem, onResult: (Boolean) -> Unit = {}) {
        // onResult runs only if the scope outlives the repository call; clearing the ViewModel
        // cancels it silently.
        viewModelScope.launch {
            val isAdded = repository.toggleWatchlist(mediaItem)
            onResult(isAdded)
        }
    }

    /**
     * Checks whether the given media id is in the current watchlist ids.
     */
    fun isWatchlisted(mediaId: String): Boolean = watchlistIds.value.contains(mediaId)

    /**
     * Wipes out the entire watchlist.
     */
    fun clearAll(onCleared: () -> Unit = {}) {
        viewModelScope.launch {
            repository.clearWatchlist()
            onCleared()
        }
    }

    class Factory(private val application: Application) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Any other requested class throws.
            if (modelClass.isAssignableFrom(WatchlistViewModel::class.java)) {
                return WatchlistViewModel(application) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
