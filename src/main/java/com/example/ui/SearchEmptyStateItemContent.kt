/*
 * Renders one clickable suggestion chip for a lazy-list index, taking its text from items and
 * passing that same text to onSelectSuggestion when the chip is tapped. The scope argument is
 * unused, so the index alone picks the entry.
 */
package com.example.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.glassSurface

class SearchEmptyStateItemContent(
    private val items: List<String>,
    private val onSelectSuggestion: (String) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, because an out-of-range index throws here.
        val suggestion = items[index]
        // Clip comes before background so the fill follows the 16dp rounded corners. Padding is
        // applied after clickable, so the padded area around the text also responds to taps.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(glassSurface)
                .border(1.dp, brandNeonCyan.copy(alpha = 0.5f), RoundedCornerShape(16.dp))
                .clickable { onSelectSuggestion(suggestion) }
                .padding(horizontal = 12.dp, vertical = 6.dp)
        ) {
            Text(suggestion, color = brandNeonCyan, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
    }
}
