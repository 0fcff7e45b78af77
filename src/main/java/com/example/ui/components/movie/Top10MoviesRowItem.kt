/*
 * Adds ranked movie posters to a lazy list, one item per movie in list order. Each item is a
 * fixed-size box. The poster card sits at its top-right and a number badge sits at its
 * bottom-left. The box is wider than the card, so the badge can hang past the poster's left edge
 * while overlapping it. A click on the box passes that movie to the caller.
 */
package com.example.ui.components.movie

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

import com.example.model.movie.MovieItem
import com.example.ui.theme.brandDarkSurfaceVariant
import com.example.ui.theme.brandElectricPurple
import com.example.ui.theme.glassBorder

/**
 * Emits one ranked poster entry per movie: a clickable box holding the poster card
 * and a rank badge that overlaps its bottom-left corner.
 */
fun LazyListScope.top10MoviesRowItems(
    items: List<MovieItem>,
    onMovieClick: (MovieItem) -> Unit
) {
    // The rank comes from the position in items, not from the movie: index 0 shows 1 and index 9
    // shows 10, and a longer list keeps counting past ten.
    itemsIndexed(items) { index, item ->
        Box(
            modifier = Modifier
                .width(156.dp)
                .height(195.dp)
                .clickable { onMovieClick(item) }
        ) {
            // Pinning the 124dp card to the top-right of the 156dp box leaves a 32dp strip on the
            // left for the badge; the box is also 7dp taller than the card.
            Card(
                modifier = Modifier
                    .width(124.dp)
                    .height(188.dp)
                    .align(Alignment.TopEnd),
                shape = RoundedCornerShape(10.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 5.dp),
                colors = CardDefaults.cardColors(containerColor = brandDarkSurfaceVariant),
                border = BorderStroke(1.dp, glassBorder)
            ) {
                // Crop fills the whole card and trims the poster's edges when its shape is not 124
                // by 188.
                AsyncImage(
                    model = item.posterUrl,
                    contentDescription = item.title,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
            }
            // The badge is drawn on top of the card because it comes after it in the Box; the
            // offset moves it 2dp right and 4dp up.
            Surface(
                color = brandElectricPurple,
                shape = RoundedCornerShape(10.dp),
                shadowElevation = 6.dp,
                border = BorderStroke(1.5.dp, Color.White.copy(alpha = 0.85f)),
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .offset(x = 2.dp, y = (-4).dp)
            ) {
                Text(
                    text = "${index + 1}",
                    color = Color.White,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
                )
            }
        }
    }
}
