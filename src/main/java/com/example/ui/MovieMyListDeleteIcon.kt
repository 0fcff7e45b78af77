/*
 * Draws a small bookmark-remove icon tinted brandElectricPurple and labelled with the localized
 * delete string.
 */
package com.example.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BookmarkRemove
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.i18n.LocalizedAppStrings
import com.example.ui.theme.brandElectricPurple

/**
 * The strings are supplied when the object is built, so invoking the icon inside a composable
 * needs no arguments.
 */
internal class MovieMyListDeleteIcon(private val strings: LocalizedAppStrings) {
    @Composable
    operator fun invoke() {
        // Sized to 16dp; strings.deleteBtn gives screen readers a localized label for this icon.
        Icon(
            imageVector = Icons.Default.BookmarkRemove,
            contentDescription = strings.deleteBtn,
            modifier = Modifier.size(16.dp),
            tint = brandElectricPurple
        )
    }
}
