/*
 * Renders one selectable category chip inside a lazy list item. The index picks a category from
 * items, and the chip counts as selected only when that entry is the same reference as
 * selectedCategory. Background and text colors animate over 200 ms toward the selected or
 * unselected palette. The border color and font weight switch at once. A click reports the chip's
 * own category through onCategorySelect.
 */
package com.example.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.model.MediaCategory
import com.example.ui.theme.brandDarkBg
import com.example.ui.theme.brandDarkSurfaceVariant
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.glassBorder
import com.example.ui.theme.textPrimary

class CategoryChipsItemContent(
    private val items: Array<out MediaCategory>,
    private val selectedCategory: MediaCategory,
    private val onCategorySelect: (MediaCategory) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must lie in 0 until items.size, or the array access throws.
        val category = items[index]
        // The comparison uses === rather than equals, so an equal but distinct MediaCategory
        // instance renders as unselected.
        val isSelected = category === selectedCategory
        // When selection flips, the color animates from its current value to the new target
        // instead of jumping.
        val chipBackground by animateColorAsState(
            targetValue = if (isSelected) brandNeonCyan else brandDarkSurfaceVariant,
            animationSpec = tween(200),
            label = "categoryChipBg",
        )
        val contentColor by animateColorAsState(
            targetValue = if (isSelected) brandDarkBg else textPrimary,
            animationSpec = tween(200),
            label = "categoryChipText",
        )
        // Keyed on both the callback and the category, so recompositions reuse one lambda instance
        // until either changes.
        val onClick = remember(onCategorySelect, category) {
            { onCategorySelect(category) }
        }
        // Clip comes before background so the fill stays inside the large shape, and the border is
        // drawn with that same shape. Padding comes after clickable, so the padded area is part of
        // the touch target.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
                .clip(MaterialTheme.shapes.large)
                .background(chipBackground)
                .border(
                    width = 1.dp,
                    color = if (isSelected) brandNeonCyan else glassBorder,
                    shape = MaterialTheme.shapes.large,
                )
                .clickable(onClick = onClick)
                .padding(horizontal = 14.dp, vertical = 8.dp),
        ) {
            Text(
                text = category.title,
                style = MaterialTheme.typography.labelLarge,
                color = contentColor,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
            )
        }
    }

}
