/*
 * Holds one shared composable lambda for a button in the empty state card: a 16 dp refresh icon,
 * an 8 dp gap and a bold 13 sp label, all in black. Because the lambda has a RowScope receiver, it
 * fits a Row-based slot such as a button's content. The icon has a null contentDescription, so
 * accessibility services treat it as decorative and the text names the action.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * As an object-level val, the lambda is created once and the same instance is reused by every
 * caller.
 */
object ComposableSingletonsEmptyStateCard {

    // Content of the "reload" button in the empty state card.
    internal val reloadButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.Black
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "Pakia Upya Maudhui",
            color = Color.Black,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
