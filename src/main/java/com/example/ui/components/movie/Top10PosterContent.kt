/*
 * Shows a movie's poster filling the surrounding column, cropped to fit, with the title as its
 * content description.
 */
package com.example.ui.components.movie

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

import coil.compose.AsyncImage

import com.example.model.movie.MovieItem

/**
 * Poster image content composable
 */
internal class Top10PosterContent(private val movie: MovieItem) {
    @Composable
    fun ColumnScope.PosterContent() {
        // With an empty posterUrl nothing is drawn, so no image load is started and the column
        // stays blank.
        if (movie.posterUrl.isNotEmpty()) {
            AsyncImage(
                model = movie.posterUrl,
                contentDescription = movie.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
}
