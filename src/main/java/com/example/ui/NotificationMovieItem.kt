/*
 * Renders one movie row of a lazy notifications list: the class holds the list, play callback and
 * strings, and its LazyItemScope invoke looks up the item by index and wraps its content in a
 * clickable rounded surface.
 */
package com.example.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.model.movie.MovieItem
import com.example.ui.i18n.LocalizedAppStrings
import com.example.ui.theme.BrandDarkSurface
import com.example.ui.theme.GlassBorder

/** The row content of a new title in the notifications center's items { } block. */
internal class NotificationMovieItem(
    private val items: List<MovieItem>,
    private val onPlayMovie: (MovieItem) -> Unit,
    private val strings: LocalizedAppStrings,
) {
    /** The content of one items { } row, as a LazyItemScope extension. */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must lie within items, or List.get throws IndexOutOfBoundsException.
        val item = items[index]
        // The click lambda is remembered keyed on onPlayMovie and item, so recompositions reuse it
        // until either one changes.
        Surface(
            onClick = remember(onPlayMovie, item) { { onPlayMovie(item) } },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = BrandDarkSurface,
            border = BorderStroke(1.dp, GlassBorder),
        ) {
            // The row's text comes from the strings passed to the constructor.
            MovieNotificationRowContent(movie = item, strings = strings)
        }
    }
}
