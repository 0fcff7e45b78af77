package com.example.ui

import com.example.data.download.MovieDownloadItem
import com.example.model.movie.MovieItem

internal class PlayOfflineAction(
    private val item: MovieDownloadItem,
    private val onPlayOffline: (MovieItem, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Builds a MovieItem from download fields alone (an episode under its series' id): posterUrl
        // fills two slots, blanks and a fixed 8.0 fill others.
        onPlayOffline(
            MovieItem(
                item.streamTmdbId,
                item.title,
                "",
                item.posterUrl,
                item.posterUrl,
                "",
                "",
                8.0,
                genreNames = listOf("Offline", item.quality)
            ),
            item.localFilePath
        )
    }
}
