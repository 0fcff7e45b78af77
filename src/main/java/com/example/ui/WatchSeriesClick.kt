/*
 * Binds one series to a watch callback as a no-argument click handler.
 */
package com.example.ui

import com.example.model.MediaItem

internal class WatchSeriesClick(
    private val onWatchSeries: (MediaItem) -> Unit,
    private val series: MediaItem
) : () -> Unit {
    override fun invoke() {
        onWatchSeries(series)
    }
}
