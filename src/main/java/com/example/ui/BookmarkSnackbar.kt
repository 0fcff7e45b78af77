/*
 * Shows one of two snackbar messages on the given host, chosen by whether the bookmark was added
 * or removed, with the item's title appended.
 */
package com.example.ui

import androidx.compose.material3.SnackbarHostState

import com.example.model.MediaItem

internal suspend fun showBookmarkSnackbar(
    isAdded: Boolean,
    snackbarHostState: SnackbarHostState,
    item: MediaItem
) {
    if (isAdded) {
        snackbarHostState.showSnackbar("❤️ Imehifadhiwa kwenye Watchlist (Offline Cache): ${item.title}")
    } else {
        snackbarHostState.showSnackbar("Imeondolewa kwenye Watchlist: ${item.title}")
    }
}
