/*
 * Draws one movie notification as a horizontal row. An optional cropped poster sits on the left,
 * then a column with the title and an optional overview, then a purple badge at the right edge.
 * The localized strings are only passed on to the badge.
 */
package com.example.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.model.movie.MovieItem
import com.example.ui.i18n.LocalizedAppStrings
import com.example.ui.theme.BrandElectricPurple
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

@Composable
internal fun MovieNotificationRowContent(
    movie: MovieItem,
    strings: LocalizedAppStrings,
) {
    Row(modifier = Modifier.padding(10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // The poster is left out when the URL is empty, but the 12dp spacer below still draws, so
        // the text column then starts 12dp from the padding edge.
        if (movie.posterUrl.isNotEmpty()) {
            AsyncImage(
                model = movie.posterUrl,
                contentDescription = movie.title,
                modifier = Modifier
                    .size(width = 44.dp, height = 62.dp)
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop
            )
        }
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives the column whatever width is left after the poster, spacers and badge.
        // This keeps the badge at the right edge, and long text is cut off with an ellipsis
        // instead of pushing the badge out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = movie.title,
                color = TextPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // isNotBlank also drops an overview that is only whitespace, while the poster check
            // above only drops an empty string.
            if (movie.overview.isNotBlank()) {
                Text(
                    text = movie.overview,
                    color = TextSecondary,
                    fontSize = 11.5.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        }
        Spacer(modifier = Modifier.width(8.dp))
        // The Surface gives the badge its rounded purple background, and the badge content is
        // drawn inside it.
        Surface(
            shape = RoundedCornerShape(6.dp),
            color = BrandElectricPurple
        ) {
            NotificationBadge(strings)
        }
    }
}
