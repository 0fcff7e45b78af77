/*
 * Draws a bold italic white rank label for one list position, turning the zero-based index held by
 * the class into a one-based rank.
 */
package com.example.ui.components.movie

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Rank label composable for each item
 */
internal class Top10RankLabel(private val index: Int) {
    @Composable
    fun RankLabel() {
        // For example, index 0 shows "#1" and index 9 shows "#10"; the rank is not capped.
        Text(
            text = "#${index + 1}",
            modifier = Modifier.padding(
                horizontal = 10.dp,
                vertical = 4.dp
            ),
            color = Color.White,
            fontSize = 20.sp,
            fontStyle = FontStyle.Italic,
            fontWeight = FontWeight.Black
        )
    }
}
