/*
 * Callback that toggles the captured media's watchlist state via the view model, passing onResult
 * along; onResult is a no-op by default.
 */
package com.example.ui

import com.example.model.MediaItem

internal class MovieMyListToggleWatchlist(
    private val watchlistViewModel: WatchlistViewModel,
    private val media: MediaItem,
    private val onResult: (Boolean) -> Unit = {}
) : () -> Unit {
    override fun invoke() {
        watchlistViewModel.toggleWatchlist(media, onResult)
    }
}
