/*
 * Builds the content lambda a lazy grid calls for each cell. The cell index picks a movie from
 * items, which is shown in a full-width, 175dp rounded box that hands that movie to onMovieClick
 * when tapped and wraps an elevated dark card.
 */
package com.example.ui.movie

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.example.model.movie.MovieItem
import com.example.ui.theme.brandDarkSurface

// Grid cell for a movie category: a clipped, clickable box holding the movie card.
internal fun movieCategoryItemContent(
    items: List<MovieItem>,
    onMovieClick: (MovieItem) -> Unit
): @Composable LazyGridItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    Box(
        Modifier
            .fillMaxWidth()
            .height(175.dp)
            .clip(RoundedCornerShape(10.dp))
            .clickable { onMovieClick(item) },
        contentAlignment = Alignment.TopStart
    ) {
        // The card fills the box and reuses its 10dp corner radius. Clipping the box before
        // clickable keeps the press ripple inside those same corners.
        Card(
            Modifier.fillMaxSize(),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = brandDarkSurface),
            elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
        ) {
            // The card and the click callback get the same item, read from items at the grid's
            // index. An index beyond the list throws when the cell is composed.
            MovieCardContent(item)
        }
    }
}
