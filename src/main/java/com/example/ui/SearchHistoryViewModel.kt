/*
 * Exposes the stored search history to the UI as a StateFlow and forwards save, remove and clear
 * requests to the repository on viewModelScope. When first created, it can seed sample searches
 * into an empty table. A shared-preferences flag makes that seeding happen at most once. Factory
 * builds it with the Application it needs.
 */
package com.example.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.SearchHistoryRepository
import com.example.data.local.SearchHistoryEntity
import com.example.data.local.TechboyDatabase
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SearchHistoryViewModel(application: Application) : AndroidViewModel(application) {

    private val dao = TechboyDatabase.getDatabase(application).searchHistoryDao()
    private val repository = SearchHistoryRepository(dao)

    /**
     * Upstream collection stays active for 5000 ms after the last subscriber leaves, so short gaps
     * keep it running. It holds an empty list until the database first emits.
     */
    val searchHistory: StateFlow<List<SearchHistoryEntity>> = repository.recentSearches.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        emptyList()
    )

    init {
        // Seed an empty history with a few sample searches, each a minute older than the last,
        // at the first start only: a history the user cleared stays empty
        val prefs = application.getSharedPreferences("search_history", Context.MODE_PRIVATE)
        viewModelScope.launch {
            val currentList = dao.getAllSearchesSync()
            if (currentList.isEmpty() && !prefs.getBoolean("seeded", false)) {
                // Each index subtracts that many minutes, so "Action" at index 3 gets now minus
                // 180000 ms and "Sci-Fi" is newest.
                listOf(
                    "Sci-Fi",
                    "Terminator",
                    "Habari Leo",
                    "Action",
                    "Cybersecurity"
                ).forEachIndexed { index, item ->
                    dao.insertSearch(SearchHistoryEntity(item, System.currentTimeMillis() - (index * 60000L)))
                }
            }
            // The flag is set even when the table already had rows, so seeding never runs on a
            // later start.
            prefs.edit().putBoolean("seeded", true).apply()
        }
    }

    fun saveSearch(query: String) {
        // The query is trimmed before the blank check and before saving, so " Action " is stored
        // as "Action" and whitespace-only input launches nothing.
        val trimmed = query.trim()
        if (trimmed.isNotBlank()) {
            viewModelScope.launch {
                repository.recordSearch(trimmed)
            }
        }
    }

    fun removeSearch(query: String) {
        viewModelScope.launch {
            repository.deleteSearch(query)
        }
    }

    fun clearHistory() {
        viewModelScope.launch {
            repository.clearHistory()
        }
    }

    class Factory(private val application: Application) : androidx.lifecycle.ViewModelProvider.Factory {
        override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(SearchHistoryViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return SearchHistoryViewModel(application) as T
            }
            // Any other class is rejected, so this factory only creates SearchHistoryViewModel.
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
