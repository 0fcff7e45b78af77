/*
 * Renders one selectable genre chip for a lazy-list index. The chip is highlighted when its genre
 * string equals the shared selection state, and clicking it writes back into that same state.
 * Every chip reads and changes one shared selection value.
 */
package com.example.ui.movie

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.example.ui.components.GenreChipClick
import com.example.ui.components.GenreFilterChipData
import com.example.ui.theme.BrandDarkSurfaceVariant
import com.example.ui.theme.BrandElectricPurple
import com.example.ui.theme.BrandNeonCyan
import com.example.ui.theme.GlassBorder

internal class GenreChipItemContent(
    private val items: List<String>,
    private val selectedGenreChip: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val genre = items[index]
        // Selection uses string equality, so if the same genre name appears twice in items, both
        // chips highlight together.
        val isSelected = selectedGenreChip.value == genre
        // The click handler is remembered with genre as its key, so recomposition reuses it until
        // the genre at this index changes. Its setter lambda writes its argument into
        // selectedGenreChip. The fill and border switch together between the selected purple/cyan
        // pair and the surface/glass pair.
        Surface(
            onClick = remember(genre) { GenreChipClick({ selectedGenreChip.value = it }, GenreFilterChipData(genre, genre)) },
            shape = RoundedCornerShape(22.dp),
            color = if (isSelected) BrandElectricPurple else BrandDarkSurfaceVariant,
            border = BorderStroke(1.dp, if (isSelected) BrandNeonCyan else GlassBorder),
            content = GenreChipContent(isSelected, genre)
        )
    }
}
