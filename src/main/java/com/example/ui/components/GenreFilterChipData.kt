package com.example.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/** Data class representing a single genre filter chip. */
data class GenreFilterChipData(
    val key: String,
    val label: String,
    val icon: ImageVector? = null,
    val isLiveIndicator: Boolean = false
)
