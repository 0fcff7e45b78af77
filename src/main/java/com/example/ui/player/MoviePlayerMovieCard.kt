/*
 * Draws the movie at a given index of a fixed list as a 115 dp wide card inside a lazy list item,
 * and binds the card's click to that movie.
 */
package com.example.ui.player

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.model.movie.MovieItem
import com.example.ui.components.movie.MovieCard

class MoviePlayerMovieCard(
    private val items: List<MovieItem>,
    private val onMovieClick: (MovieItem) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val movieItem = items[index]
        // Remembered per handler and movie so recompositions reuse the same lambda; the argument
        // the card passes in is ignored and the captured item is sent instead.
        val onClick: (MovieItem) -> Unit = remember(onMovieClick, movieItem) {
            { _ -> onMovieClick(movieItem) }
        }
        MovieCard(
            movieItem,
            onClick,
            Modifier.width(115.dp),
        )
    }
}
