/*
 * Draws a fixed-width card for one live channel or match item and routes its two taps to the
 * caller's callbacks. A tap on the card body reports the whole item through onWatchItem, and the
 * bookmark button reports it through onBookmarkToggle. Bookmark state is not held here but passed
 * in as isBookmarked, so the caller must recompose with the new value after a toggle. The second
 * overload takes a composer and flag masks, resolves the modifier from them and then runs the
 * first, so both entries draw the same card.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import com.example.ui.theme.brandDarkCardBorder
import com.example.ui.theme.brandDarkSurfaceVariant
import com.example.ui.theme.brandLiveRed
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * A channel or match: its picture with the LIVE flag, its name, what is on now and who watches;
 * a tap hands it to [onWatchItem], the bookmark to [onBookmarkToggle].
 */
@Composable
fun ChannelCard(
    item: MediaItem,
    onWatchItem: (MediaItem) -> Unit,
    isBookmarked: Boolean,
    onBookmarkToggle: (MediaItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // Clip comes before background and clickable so the fill and the press ripple keep the 14dp
    // rounded corners, and the border repeats the same shape so it lines up. Tests find each card
    // by its item id.
    Column(
        modifier = modifier
            .width(240.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(brandDarkSurfaceVariant)
            .border(1.dp, brandDarkCardBorder, RoundedCornerShape(14.dp))
            .clickable { onWatchItem(item) }
            .testTag("channel_card_${item.id}")
    ) {
        // The 120dp black box sits under the cropped image, so black shows wherever the picture
        // has not been drawn.
        Box(modifier = Modifier.fillMaxWidth().height(120.dp).background(Color.Black)) {
            AsyncImage(
                model = item.posterUrl,
                contentDescription = item.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth().height(120.dp)
            )
            // The badge is drawn only for live items. The first padding keeps it 8dp from the
            // top-start corner, and the second pads the text inside the red pill.
            if (item.isLive) {
                Text(
                    text = "LIVE",
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Black,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(8.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(brandLiveRed)
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                )
            }
            IconButton(
                onClick = { onBookmarkToggle(item) },
                modifier = Modifier.align(Alignment.TopEnd).size(36.dp).testTag("channel_bookmark_${item.id}")
            ) {
                // The icon is filled cyan when bookmarked and a white outline otherwise, so its
                // look follows isBookmarked alone.
                Icon(
                    imageVector = if (isBookmarked) Icons.Filled.Bookmark else Icons.Filled.BookmarkBorder,
                    contentDescription = "Watchlist",
                    tint = if (isBookmarked) brandNeonCyan else Color.White
                )
            }
        }
        Column(modifier = Modifier.padding(10.dp)) {
            Text(item.title, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A null or blank current show falls back to swahiliSubtitle; for example, a
            // currentShow of "  " shows the subtitle instead.
            Text(
                item.currentShow?.takeIf { it.isNotBlank() } ?: item.swahiliSubtitle,
                color = brandNeonCyan,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the status all the leftover width, which keeps the viewer count
                // at the row's end.
                Text(item.durationOrStatus, color = textSecondary, fontSize = 11.sp, modifier = Modifier.weight(1f), maxLines = 1)
                // The viewer count is shown only when it is non-null.
                item.viewersCount?.let { Text("👁 $it", color = textSecondary, fontSize = 11.sp) }
            }
        }
    }
}

/**
 * [ChannelCard] in Compose's compiled form, for the list items written in it (they hand over the
 * composer, the changed bits and the mask of defaulted parameters themselves; bit 16: [modifier]).
 */
@JvmName("ChannelCardCompiled")
fun ChannelCard(
    item: MediaItem,
    onWatchItem: (MediaItem) -> Unit,
    isBookmarked: Boolean,
    onBookmarkToggle: (MediaItem) -> Unit,
    modifier: Modifier?,
    composer: Composer,
    changed: Int,
    default: Int
) {
    // The modifier falls back to Modifier when bit 16 of default is set or no modifier was given.
    // For example, default 16 with a modifier passed still uses Modifier, while default 0 with one
    // passed uses that modifier.
    val card: @Composable () -> Unit = {
        ChannelCard(item, onWatchItem, isBookmarked, onBookmarkToggle, if (default and 16 != 0 || modifier == null) Modifier else modifier)
    }
    // Calling the lambda with the caller's composer composes the card inside the caller's
    // composition, with 0 as its changed bits.
    @Suppress("UNCHECKED_CAST")
    (card as (Composer, Int) -> Unit)(composer, 0)
}
