/*
 * Declares the watchlist queries that Room carries out in WatchlistDao_Impl; the Flow ones emit
 * again whenever watchlist_items changes, and the suspend ones run once.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** The watchlist ("My List") kept on the device; WatchlistDao_Impl is its Room implementation. */
@Dao
interface WatchlistDao {
    /**
     * mediaId is the key, so adding a title that is already listed replaces its row, including its
     * addedAt.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItem(item: WatchlistItemEntity)

    @Query("SELECT * FROM watchlist_items ORDER BY addedAt DESC")
    fun getAllWatchlistItems(): Flow<List<WatchlistItemEntity>>

    @Query("SELECT * FROM watchlist_items ORDER BY addedAt DESC")
    suspend fun getAllWatchlistItemsSync(): List<WatchlistItemEntity>

    /**
     * Only the ids, in the same newest-first order as the full lists.
     */
    @Query("SELECT mediaId FROM watchlist_items ORDER BY addedAt DESC")
    fun getAllWatchlistIds(): Flow<List<String>>

    @Query("SELECT * FROM watchlist_items WHERE mediaId = :mediaId LIMIT 1")
    suspend fun getWatchlistItemById(mediaId: String): WatchlistItemEntity?

    @Query("SELECT EXISTS(SELECT 1 FROM watchlist_items WHERE mediaId = :mediaId)")
    fun isWatchlisted(mediaId: String): Flow<Boolean>

    /**
     * EXISTS yields a single row of 0 or 1, read as false or true.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM watchlist_items WHERE mediaId = :mediaId)")
    suspend fun isWatchlistedSync(mediaId: String): Boolean

    /**
     * Removing an id that isn't listed changes nothing.
     */
    @Query("DELETE FROM watchlist_items WHERE mediaId = :mediaId")
    suspend fun deleteByMediaId(mediaId: String)

    @Query("DELETE FROM watchlist_items")
    suspend fun clearWatchlist()
}
