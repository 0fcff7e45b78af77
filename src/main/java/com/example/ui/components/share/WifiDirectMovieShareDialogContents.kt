/*
 * Holds the fixed pieces of the share dialog's UI as composable lambda values rather than
 * functions, so a dialog can pass them straight into slot parameters. The two icons and the
 * hotspot label take no receiver. The share and close button contents take a RowScope receiver,
 * which matches Row-scoped content slots such as a Material3 Button's. None of them takes
 * arguments or keeps state, so each draws the same thing every time, using the theme's
 * brandNeonCyan and textSecondary or plain white.
 */
package com.example.ui.components.share

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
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
import com.example.ui.theme.textSecondary

// Close icon of the dialog header
internal val closeIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = null, tint = textSecondary)
}

// Copy icon
internal val copyIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.ContentCopy,
        contentDescription = "Nakili",
        modifier = Modifier.size(17.dp),
        tint = Color.White
    )
}

// Label of the "open hotspot settings" action
internal val openHotspotSettingsLabel: @Composable () -> Unit = {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description because the text beside it already names the action,
        // and it uses the same cyan as that text.
        Icon(
            Icons.Default.WifiTethering,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = brandNeonCyan
        )
        // A 6dp gap separates the icon from the text; the Row centres both vertically, so the 15dp
        // icon lines up with the 11sp text.
        Spacer(Modifier.width(6.dp))
        // The bold cyan text at 11sp, inside the Row's 12dp by 6dp padding, makes the label read
        // as one compact action together with its icon.
        Text(
            "Fungua Mipangilio ya Hotspot",
            color = brandNeonCyan,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

// Content of the share button
internal val shareButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Default.Share,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = Color.White
    )
    Spacer(Modifier.width(8.dp))
    Text(
        "Tuma kwa Quick Share / Xender / WhatsApp",
        color = Color.White,
        fontSize = 12.5.sp,
        fontWeight = FontWeight.ExtraBold
    )
}

// Content of the close button
internal val closeButtonContent: @Composable RowScope.() -> Unit = {
    Text("Funga", color = textSecondary)
}
