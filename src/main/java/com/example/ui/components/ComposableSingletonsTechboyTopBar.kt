/*
 * Provides the fixed composable pieces of the top bar: a two-part brand title, a notifications
 * icon, and the placeholder, leading icon and close icon of the search field. The title has an
 * AnimatedVisibilityScope receiver, so it runs as the content of an AnimatedVisibility block that
 * animates it in and out. Each piece is an object-level val, created once and shared by every
 * caller.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BrandElectricPurple
import com.example.ui.theme.BrandNeonCyan
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

object ComposableSingletonsTechboyTopBar {

    // Brand title shown while the search field is hidden.
    internal val brandTitle: @Composable AnimatedVisibilityScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(start = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both words share the same weight, letter spacing and titleMedium style, and only
            // their color differs. The explicit fontWeight and letterSpacing override the values
            // in the style.
            Text(
                text = "VISTA",
                color = TextPrimary,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.sp,
                style = MaterialTheme.typography.titleMedium
            )
            // The 4 dp gap separates the two words, since neither string contains a space.
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = "TV",
                color = BrandElectricPurple,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.sp,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }

    /**
     * At 19 dp, this icon is slightly smaller than the 20 dp search icon. It has a description
     * because no text label sits next to it.
     */
    internal val notificationsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Notifications,
            contentDescription = "Taarifa",
            modifier = Modifier.size(19.dp),
            tint = TextPrimary
        )
    }

    /**
     * maxLines = 1 cuts the long hint to a single line, so it cannot wrap and make the field
     * taller on narrow widths.
     */
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(
            text = "Tafuta filamu, series, michezo...",
            color = TextSecondary,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    /**
     * The null contentDescription marks this icon as decorative, so accessibility services skip
     * it.
     */
    internal val searchLeadingIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = BrandNeonCyan
        )
    }

    /**
     * Unlike the leading search icon, this one has a description, because it is the only thing
     * that names the close action.
     */
    internal val closeSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Funga Utafutaji",
            modifier = Modifier.size(18.dp),
            tint = TextSecondary
        )
    }
}
