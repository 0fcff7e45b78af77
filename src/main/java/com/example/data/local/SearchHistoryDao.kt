/*
 * Declares the search_history queries that Room carries out in SearchHistoryDao_Impl; the
 * recent-searches query is a Flow, and the rest run once.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** The searches made in the top bar; SearchHistoryDao_Impl is its Room implementation. */
@Dao
interface SearchHistoryDao {
    @Query("SELECT * FROM search_history ORDER BY timestamp DESC LIMIT :limit")
    fun getRecentSearches(limit: Int): Flow<List<SearchHistoryEntity>>

    /**
     * Since query is the key, inserting the same text again replaces its row and so moves it to
     * the top.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSearch(entity: SearchHistoryEntity)

    @Query("DELETE FROM search_history WHERE `query` = :query")
    suspend fun deleteSearch(query: String)

    @Query("DELETE FROM search_history")
    suspend fun clearAllSearches()

    @Query("SELECT * FROM search_history ORDER BY timestamp DESC")
    suspend fun getAllSearchesSync(): List<SearchHistoryEntity>
}
