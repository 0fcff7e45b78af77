/*
 * Click handler that marks this download as the one to share by storing it in shared state.
 */
package com.example.ui

import androidx.compose.runtime.MutableState
import com.example.data.download.MovieDownloadItem

internal class ShareDownloadAction(
    private val item: MovieDownloadItem,
    private val shareDownloadItem: MutableState<MovieDownloadItem?>
) : () -> Unit {
    override fun invoke() {
        shareDownloadItem.value = item
    }
}
