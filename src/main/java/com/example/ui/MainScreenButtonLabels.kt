/*
 * Holds four fixed pieces of Compose UI as top-level lambda values, so callers can pass the same
 * instance as a content slot. Each draws white text, three with a small tinted icon. None reads
 * state or takes parameters, so its output never changes between recompositions.
 */
package com.example.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircleOutline
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.WifiTethering
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.brandNeonCyan

/**
 * The 4 by 1 dp padding and 11 sp black-weight text keep the label small enough to sit as a badge.
 */
internal val tvBadgeLabel: @Composable () -> Unit =  {
    Text(
        text = "TV",
        color = Color.White,
        fontSize = 11.sp,
        fontWeight = FontWeight.Black,
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp)
    )
}

/**
 * spacedBy(4.dp) puts a fixed gap between the icon and the text, so this row needs no Spacer.
 */
internal val donateButtonLabel: @Composable () -> Unit =  {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // A non-null content description makes accessibility services announce this icon. The
        // other icons pass null and are treated as decoration.
        Icon(
            imageVector = Icons.Default.Favorite,
            contentDescription = "Changia Seva",
            modifier = Modifier.size(16.dp),
            tint = Color(0xFFEC4899)
        )
        // maxLines = 1 keeps the label on one line inside the padded row.
        Text(
            text = "Changia",
            color = Color.White,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1
        )
    }
}

internal val requestButtonLabel: @Composable () -> Unit =  {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier.padding(horizontal = 11.dp, vertical = 7.dp)
    ) {
        Icon(
            imageVector = Icons.Default.AddCircleOutline,
            contentDescription = null,
            tint = brandNeonCyan,
            modifier = Modifier.size(16.dp)
        )
        // The 5 dp Spacer sets the icon-to-label gap by hand, because Arrangement.Start adds no
        // spacing.
        Spacer(modifier = Modifier.width(5.dp))
        Text(
            text = "Omba Filamu",
            color = Color.White,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }
}

/**
 * The RowScope receiver lets this go straight into a slot that expects row children. It has no Row
 * of its own, so its alignment and padding come from the caller's container.
 */
internal val shareButtonLabel: @Composable (RowScope.() -> Unit) =  {
    Icon(
        imageVector = Icons.Default.WifiTethering,
        contentDescription = null,
        modifier = Modifier.size(15.dp),
        tint = brandNeonCyan
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(
        text = "Tuma",
        color = Color.White,
        fontSize = 11.5.sp,
        fontWeight = FontWeight.ExtraBold,
        maxLines = 1
    )
}
