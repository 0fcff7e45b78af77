/*
 * Draws the download at the given index as a full-width rounded card with a border. Tapping the
 * card calls onOpenDownloadsTab, and that callback is not told which item was tapped.
 */
package com.example.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.download.MovieDownloadItem
import com.example.ui.i18n.LocalizedAppStrings
import com.example.ui.theme.BrandDarkSurface
import com.example.ui.theme.GlassBorder

@Composable
internal fun LazyItemScope.NotificationDownloadItem(
    items: List<MovieDownloadItem>,
    index: Int,
    onOpenDownloadsTab: () -> Unit,
    strings: LocalizedAppStrings,
) {
    // index must be within items, or this throws before anything is drawn.
    val item = items[index]
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = BrandDarkSurface,
        border = BorderStroke(1.dp, GlassBorder),
        onClick = onOpenDownloadsTab
    ) {
        NotificationDownloadCardContent(item, strings)
    }
}
