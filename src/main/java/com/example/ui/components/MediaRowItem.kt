/*
 * Draws one media title as a tappable card row: a cropped picture on the left, then a text column,
 * then a bookmark button on the right. The row's click and the bookmark's click are separate
 * callbacks. The bookmark's filled or outlined icon and its tint follow only the caller's
 * isBookmarked flag, so the caller must flip that flag for the icon to change.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import com.example.ui.theme.OnDarkPrimary
import com.example.ui.theme.brandDarkSurfaceVariant
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.textSecondary

/**
 * One title as a list row: its picture, title, subtitle, kind and length; a tap calls
 * [onWatchClick], the bookmark [onBookmarkToggle].
 */
@Composable
fun MediaRowItem(
    item: MediaItem,
    isBookmarked: Boolean,
    onWatchClick: () -> Unit,
    onBookmarkToggle: () -> Unit,
    modifier: Modifier = Modifier,
    useWhiteTitle: Boolean = false,
    testTag: String = "media_row_item_${item.id}"
) {
    // Clip comes before background so the surface colour is rounded. Clickable comes before
    // padding so the whole card, padding included, is the tap target. The default test tag carries
    // the item id, so rows stay distinct in tests.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(brandDarkSurfaceVariant)
            .clickable(onClick = onWatchClick)
            .padding(8.dp)
            .testTag(testTag),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A backdrop that is empty or only whitespace falls back to the poster URL. Crop fills the
        // fixed 110×64 box, and the black background shows wherever no image is drawn.
        AsyncImage(
            model = item.backdropUrl.ifBlank { item.posterUrl },
            contentDescription = item.title,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(width = 110.dp, height = 64.dp).clip(RoundedCornerShape(8.dp)).background(Color.Black)
        )
        Spacer(modifier = Modifier.width(10.dp))
        // Weight 1 gives this column whatever width the picture and the bookmark button leave. A
        // long title is then cut with an ellipsis instead of pushing the button off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                item.title,
                color = if (useWhiteTitle) Color.White else OnDarkPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The subtitle line is left out entirely when blank, so the row does not keep an empty
            // gap.
            if (item.swahiliSubtitle.isNotBlank()) {
                Text(item.swahiliSubtitle, color = brandNeonCyan, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Spacer(modifier = Modifier.height(2.dp))
            // Blank parts are filtered out before joining, so separators never double or dangle.
            // For example, parts "A", "" and "B" give "A • B", and all three blank give an empty
            // line.
            Text(
                listOf(item.type.labelSwahili, item.durationOrStatus, item.year).filter { it.isNotBlank() }.joinToString(" • "),
                color = textSecondary,
                fontSize = 11.sp,
                maxLines = 1
            )
        }
        // IconButton takes its own click, so a tap on the bookmark calls onBookmarkToggle rather
        // than the row's onWatchClick. Its tag is built from the row's tag, for example
        // "media_row_item_42_bookmark".
        IconButton(onClick = onBookmarkToggle, modifier = Modifier.testTag("${testTag}_bookmark")) {
            Icon(
                imageVector = if (isBookmarked) Icons.Filled.Bookmark else Icons.Filled.BookmarkBorder,
                contentDescription = "Watchlist",
                tint = if (isBookmarked) brandNeonCyan else textSecondary
            )
        }
    }
}
