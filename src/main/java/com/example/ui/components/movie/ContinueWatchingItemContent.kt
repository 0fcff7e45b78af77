/*
 * Renders one Continue Watching card for a lazy list slot. The list holds pairs of a movie and its
 * Float progress. invoke is called with the slot's index, picks that pair, wraps it in a
 * fixed-size clickable bordered Card, and hands both values to ContinueWatchingCardContent.
 */
package com.example.ui.components.movie

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.model.movie.MovieItem
import com.example.ui.theme.brandDarkSurface
import com.example.ui.theme.glassBorder

/**
 * Renders Continue Watching card content
 */
class ContinueWatchingItemContent(
    private val items: List<Pair<MovieItem, Float>>,
    private val onMovieClick: (MovieItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws; the Pair splits into the
        // movie and its progress.
        val (item, progress) = items[index]

        // The card is fixed at 210 by 122 dp, and a tap passes this same item to onMovieClick.
        Card(
            modifier = Modifier
                .width(210.dp)
                .height(122.dp)
                .clickable { onMovieClick(item) },
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = brandDarkSurface),
            border = BorderStroke(1.dp, glassBorder)
        ) {
            // The progress is passed on unchanged; ContinueWatchingCardContent decides how it is
            // shown.
            ContinueWatchingCardContent(
                item = item,
                progress = progress
            )
        }
    }
}
