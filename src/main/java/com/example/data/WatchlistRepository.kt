/*
 * Wraps the watchlist DAO so callers see MediaItem lists, id sets and boolean flags as flows, and
 * can add, remove, toggle or clear entries. Each read flow converts every list the DAO emits.
 */
package com.example.data

import com.example.data.local.WatchlistDao
import com.example.data.local.WatchlistItemEntity
import com.example.model.MediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class WatchlistRepository(
    private val watchlistDao: WatchlistDao
) {

    val cachedWatchlistItems: Flow<List<MediaItem>> =
        watchlistDao.getAllWatchlistItems().map { entities ->
            entities.map { it.toMediaItem() }
        }

    val watchlistIds: Flow<Set<String>> =
        watchlistDao.getAllWatchlistIds().map { it.toSet() }

    fun isWatchlisted(mediaId: String): Flow<Boolean> =
        watchlistDao.isWatchlisted(mediaId)

    /**
     * A one-time read, unlike the flow above.
     */
    suspend fun isWatchlistedSync(mediaId: String): Boolean =
        watchlistDao.isWatchlistedSync(mediaId)

    suspend fun toggleWatchlist(mediaItem: MediaItem): Boolean {
        // Returns true when the item was inserted and false when it was deleted, giving callers
        // the new state.
        val alreadyExists = watchlistDao.isWatchlistedSync(mediaItem.id)
        return if (!alreadyExists) {
            watchlistDao.insertItem(WatchlistItemEntity.fromMediaItem(mediaItem))
            true
        } else {
            watchlistDao.deleteByMediaId(mediaItem.id)
            false
        }
    }

    suspend fun addToWatchlist(mediaItem: MediaItem) {
        watchlistDao.insertItem(WatchlistItemEntity.fromMediaItem(mediaItem))
    }

    suspend fun removeFromWatchlist(mediaId: String) {
        watchlistDao.deleteByMediaId(mediaId)
    }

    suspend fun clearWatchlist() {
        watchlistDao.clearWatchlist()
    }
}
