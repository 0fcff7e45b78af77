/*
 * Draws one row of a movie grid for each lazy-list index. Each inner list of items becomes cards
 * of equal weight, and each card's click goes to a MovieClickHandler built from the movie, context
 * and onPlayMovie.
 */
package com.example.ui.movie

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.model.movie.MovieItem
import com.example.ui.components.movie.MovieCard

private class MovieRowItemContent(
    private val items: List<List<MovieItem>>,
    private val context: Context,
    private val onPlayMovie: (MovieItem) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // items[index] throws if index is outside items. rowItems may hold any number of movies.
        val rowItems = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            rowItems.forEach { movie ->
                Box(modifier = Modifier.weight(1f)) {
                    MovieCard(
                        movie = movie,
                        onClick = remember(context, onPlayMovie, movie) {
                            // The handler is remembered with context, callback and movie as keys,
                            // so it is rebuilt only when one of them changes.
                            MovieClickHandler(movie, context, onPlayMovie)
                        },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
            // Fill empty columns to maintain grid alignment
            repeat((3 - rowItems.size).coerceAtLeast(0)) {
                // Example: a row of 2 movies adds 1 spacer, so each card still takes a third of
                // the width. A row of 3 or more adds no spacers, and its cards split the width
                // among themselves.
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
