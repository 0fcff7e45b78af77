/*
 * Draws a narrow poster card for a film or series item. A tap on the card goes to onWatchItem, and
 * a tap on its bookmark goes to onBookmarkToggle. Whether the item is bookmarked comes in as
 * isBookmarked and is only shown, so the caller must pass the updated value after a toggle. The
 * second overload takes a composer and flag masks, resolves the modifier from them and then runs
 * the first.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.model.MediaItem
import com.example.ui.theme.brandDarkBg
import com.example.ui.theme.brandDarkSurfaceVariant
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * A film or series as a poster with its title, rating and year; a tap hands it to [onWatchItem],
 * the bookmark to [onBookmarkToggle].
 */
@Composable
fun MediaPosterCard(
    item: MediaItem,
    isBookmarked: Boolean,
    onWatchItem: (MediaItem) -> Unit,
    onBookmarkToggle: (MediaItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // The whole column is clickable, but the bookmark IconButton handles its own taps, so pressing
    // it toggles the bookmark without opening the item.
    Column(modifier = modifier.width(130.dp).clickable { onWatchItem(item) }.testTag("poster_card_${item.id}")) {
        Box {
            // At the 130dp column width, the 2:3 ratio makes the poster 195dp tall. Clipping
            // before the background rounds both the fill and the image.
            AsyncImage(
                model = item.posterUrl,
                contentDescription = item.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(2f / 3f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(brandDarkSurfaceVariant)
            )
            // Padding comes before size and clip, so the dimmed 30dp circle sits 4dp in from the
            // poster's top-end corner.
            IconButton(
                onClick = { onBookmarkToggle(item) },
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp)
                    .size(30.dp)
                    .clip(CircleShape)
                    .background(brandDarkBg.copy(alpha = 0.7f))
                    .testTag("poster_bookmark_${item.id}")
            ) {
                Icon(
                    imageVector = if (isBookmarked) Icons.Filled.Bookmark else Icons.Filled.BookmarkBorder,
                    contentDescription = "Watchlist",
                    modifier = Modifier.size(18.dp),
                    tint = if (isBookmarked) brandNeonCyan else Color.White
                )
            }
        }
        Text(
            item.title,
            color = textPrimary,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp)
        )
        // Rating and year are joined with blank parts dropped. For example, rating 8.0 and year
        // "2021" give "★ 8.0 • 2021", and a rating of 0 or below is left out. With no year as
        // well, the line is empty. The decimal separator follows the default locale used by
        // String.format.
        Text(
            listOf(if (item.rating > 0) "★ %.1f".format(item.rating) else "", item.year).filter { it.isNotBlank() }.joinToString(" • "),
            color = textSecondary,
            fontSize = 11.sp
        )
    }
}

/**
 * [MediaPosterCard] in Compose's compiled form, for the list items written in it (they hand over
 * the composer, the changed bits and the mask of defaulted parameters themselves; bit 16: [modifier]).
 */
@JvmName("MediaPosterCardCompiled")
fun MediaPosterCard(
    item: MediaItem,
    isBookmarked: Boolean,
    onWatchItem: (MediaItem) -> Unit,
    onBookmarkToggle: (MediaItem) -> Unit,
    modifier: Modifier?,
    composer: Composer,
    changed: Int,
    default: Int
) {
    // Bit 16 of default or a null modifier selects plain Modifier; otherwise the passed modifier
    // is used.
    val card: @Composable () -> Unit = {
        MediaPosterCard(item, isBookmarked, onWatchItem, onBookmarkToggle, if (default and 16 != 0 || modifier == null) Modifier else modifier)
    }
    // Calling the lambda with the caller's composer composes the card there, with 0 as its changed
    // bits.
    @Suppress("UNCHECKED_CAST")
    (card as (Composer, Int) -> Unit)(composer, 0)
}
