/*
 * Keeps a local search history. Queries are trimmed and timestamped when saved, read back through
 * a Flow the DAO builds with a limit of 10, and deleted one at a time or all at once.
 */
package com.example.data

import com.example.data.local.SearchHistoryDao
import com.example.data.local.SearchHistoryEntity
import kotlinx.coroutines.flow.Flow

/**
 * Repository managing locally saved search history.
 */
class SearchHistoryRepository(private val searchHistoryDao: SearchHistoryDao) {

    val recentSearches: Flow<List<SearchHistoryEntity>> = searchHistoryDao.getRecentSearches(10)

    suspend fun recordSearch(query: String) {
        // Trimming first means whitespace-only input stores nothing, and saved queries have no
        // leading or trailing spaces.
        val q = query.trim()
        if (q.isNotBlank()) {
            searchHistoryDao.insertSearch(
                SearchHistoryEntity(
                    query = q,
                    timestamp = System.currentTimeMillis()
                )
            )
        }
    }

    suspend fun deleteSearch(query: String) {
        searchHistoryDao.deleteSearch(query)
    }

    suspend fun clearHistory() {
        searchHistoryDao.clearAllSearches()
    }
}
