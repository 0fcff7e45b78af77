/*
 * Suspends while a fixed message about clearing the whole watchlist shows on the snackbar host.
 */
package com.example.ui

import androidx.compose.material3.SnackbarHostState

internal suspend fun showWatchlistClearedSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Watchlist yote imefutwa")
}
