package com.example.ui.components.movie

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.model.movie.MovieItem
import com.example.ui.theme.brandDarkSurfaceVariant
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.textPrimary

/** A title's poster with its name and rating below; a tap hands the movie to [onClick]. */
@Composable
fun MovieCard(
    movie: MovieItem,
    onClick: (MovieItem) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier.clickable { onClick(movie) }) {
        AsyncImage(
            model = movie.posterUrl,
            contentDescription = movie.title,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(10.dp))
                .background(brandDarkSurfaceVariant)
        )
        Text(
            text = movie.title,
            color = textPrimary,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 5.dp)
        )
        Text(
            text = "⭐ ${"%.1f".format(movie.rating)}",
            color = brandNeonCyan,
            fontSize = 10.sp
        )
    }
}
